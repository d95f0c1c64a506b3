/*
 * Keeps one History object per registry Context. of creates it lazily while holding the context's
 * lock. Every accessor then locks the History itself, so threads serving the same player see
 * consistent fields. requested and shown record what the engine serves, fromContext pops the back
 * stack, and toUrl turns a popped state into a URL with extra parameters.
 */
package app.core.platform.state;

import app.core.platform.url.UrlInfo;
import app.core.util.KeyGenerator;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;

import web.server.Context;

/**
 * The player's page history, kept in its registry: the page shown now, the pages to go back to,
 * and the URL of the request being served. The engine tells it what it serves and shows: each page
 * shown puts the one before on the back stack, "goBack" takes the last one off.
 */
public final class MapStates {

    /**
     * Made once when the class loads and reused as the History's key in every context.
     */
    private static final Object KEY = KeyGenerator.newKey();

    static class History {
        String shown;
        String request;
        /**
         * The most recent page sits at the head: push adds there and poll removes from there.
         */
        final Deque<String> back = new ArrayDeque<>();
    }

    private MapStates() {
    }

    static History of(Context ctx) {
        // Locking the context makes the check and the put a single step, so two threads cannot
        // each create and store a History.
        synchronized (ctx) {
            History history = (History) ctx.get(KEY);
            if (history == null) {
                history = new History();
                ctx.put(KEY, history);
            }
            return history;
        }
    }

    /**
     * The request with this URL is being served.
     */
    public static void requested(Context ctx, String url) {
        History history = of(ctx);
        synchronized (history) {
            // Only the latest request is kept; each call overwrites the previous one.
            history.request = url;
        }
    }

    /**
     * The URL of the request being served.
     */
    public static String getRequest(Context ctx) {
        History history = of(ctx);
        synchronized (history) {
            return history.request;
        }
    }

    /**
     * The URL of the page shown.
     */
    public static String getShown(Context ctx) {
        History history = of(ctx);
        synchronized (history) {
            return history.shown;
        }
    }

    /**
     * The page with this URL is now shown. The page shown before goes on the back stack, unless
     * this one was reached by going back (gb=1).
     */
    public static void shown(Context ctx, String url) {
        History history = of(ctx);
        synchronized (history) {
            // Nothing is pushed in three cases: for the first page, for a reload of the same URL,
            // or when the new URL carries gb=1 as a whole parameter. For example, poi?id=3&gb=1
            // and poi?gb=1&x=2 match, but poi?gb=10 does not.
            if (history.shown != null && !history.shown.equals(url) && !url.matches(".*[?&]" + UrlInfo.PARAM_NAME + "(&.*)?")) {
                history.back.push(history.shown);
            }
            history.shown = url;
        }
    }

    /**
     * The handler named path leaves the page shown. Nothing to keep: the page goes on the back
     * stack when the next one is shown.
     */
    public static void update(Context ctx, String path) {
    }

    /**
     * Forgets the pages to go back to.
     */
    public static void reset(Context ctx) {
        History history = of(ctx);
        synchronized (history) {
            history.back.clear();
        }
    }

    /**
     * The page to go back to, taken off the back stack; null when there is none.
     */
    public static MapState fromContext(Context ctx) {
        History history = of(ctx);
        synchronized (history) {
            // poll returns null on an empty deque instead of throwing, which gives the null
            // result.
            String url = history.back.poll();
            return url == null ? null : new MapState(url);
        }
    }

    /**
     * The URL of the page with the parameters it lacks of params added; the home page when
     * there is no page.
     */
    public static String toUrl(MapState state, Map params) {
        // A null state starts from getHomePage. Parameters are appended with ? before the first
        // one added and & after that: poi?id=3 with id=5 and lang=fr gives poi?id=3&lang=fr. The
        // order of appended parameters follows the map's iteration order.
        String url = state == null ? "getHomePage" : state.getUrl();
        for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
            Map.Entry param = (Map.Entry) it.next();
            String name = String.valueOf(param.getKey());
            // Pattern.quote stops names containing regex characters, such as a dot, from being
            // read as a pattern.
            if (!url.matches("[^?]*[?&]" + java.util.regex.Pattern.quote(name) + "=.*")) {
                url = url + (url.indexOf('?') == -1 ? '?' : '&') + name + "=" + param.getValue();
            }
        }
        return url;
    }
}
