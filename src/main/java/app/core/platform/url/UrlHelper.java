/*
 * Links handlers to the page history. store rewinds the history when a go-back request was
 * answered by sending the player on. getCurrentUrl builds an absolute URL from the dispatcher base
 * and the page shown.
 */
package app.core.platform.url;

import app.core.platform.state.MapState;
import app.core.platform.state.MapStates;

import core.platform.server.Dispatcher;

import web.server.Context;

/**
 * The player's URLs as the page history knows them (MapStates).
 */
public final class UrlHelper {

    private UrlHelper() {
    }

    public static UrlInfo getUrlInfo(Context ctx) {
        return new UrlInfo(Dispatcher.BASE_URL);
    }

    /**
     * The handler named path answers the current request by sending the player on. When going
     * back led to it, the history steps back depth - 1 more pages, so that going back passes
     * over it.
     */
    public static void store(Context ctx, String path, int depth) {
        String request = MapStates.getRequest(ctx);
        // Only a request whose URL has gb=1 as a whole parameter counts as going back; a null
        // request, before requested was ever called, does nothing.
        if (request == null || !request.matches(".*[?&]" + UrlInfo.PARAM_NAME + "(&.*)?")) {
            return;
        }
        // Runs depth - 1 times, so a depth of 1 or less changes nothing. Each pass pops one page
        // and records it through MapStates.shown, so that method's push rule applies; a pass that
        // finds the stack empty does nothing.
        for (int i = 1; i < depth; i++) {
            MapState state = MapStates.fromContext(ctx);
            if (state != null) {
                MapStates.shown(ctx, state.getUrl());
            }
        }
    }

    /**
     * The full URL of the page shown.
     */
    public static String getCurrentUrl(Context ctx) {
        return Dispatcher.BASE_URL + "/" + MapStates.getShown(ctx);
    }
}
