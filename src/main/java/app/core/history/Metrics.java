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

    private Metrics() {
    }

    /**
     * Makes metric the registry's statistic.
     */
    public static void register(Context ctx, Metric metric) {
        ctx.put(KEY, metric);
    }
}
