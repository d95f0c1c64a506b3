/*
 * Stores one statistic and the configuration of the current use in a context, under two private
 * keys that only these methods use. Registering again replaces the statistic, and each start
 * replaces the configuration that current returns.
 */
package app.core.history;

import app.core.util.KeyGenerator;

import web.server.Context;

/**
 * The usage statistics of a player, kept in its registry.
 */
public final class Metrics {

    /**
     * Counts each use.
     */
    public static final Object DEFAULT_MODE = "count";

    private static final Object KEY = KeyGenerator.newKey();
    private static final Object CURRENT = KeyGenerator.newKey();

    private Metrics() {
    }

    /**
     * Makes metric the registry's statistic.
     */
    public static void register(Context ctx, Metric metric) {
        ctx.put(KEY, metric);
    }

    /**
     * The registry's statistic; null when none is registered.
     */
    public static Metric get(Context ctx) {
        return (Metric) ctx.get(KEY);
    }

    /**
     * Marks the start of a use of what config configures (an action), the current use.
     */
    public static void start(Context ctx, Object config) {
        ctx.put(CURRENT, config);
    }

    public static Object current(Context ctx) {
        return ctx.get(CURRENT);
    }
}
