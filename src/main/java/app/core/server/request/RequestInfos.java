/*
 * Hands an action name from one request to the next through the context: attach stores a
 * RequestInfo under a private key, and fromContext takes it out and clears the slot, so each
 * attach is read at most once.
 */
package app.core.server.request;

import app.core.util.KeyGenerator;

import web.server.Context;

/**
 * Tells the page being asked which action sent the player to it, through the registry.
 */
public final class RequestInfos {

    /**
     * Made once per class load from the shared counter, so no other stored value uses this key.
     */
    private static final Object KEY = KeyGenerator.newKey();

    private RequestInfos() {
    }

    /**
     * The action named name sends the player to the next page.
     */
    public static void attach(Context ctx, String name) {
        ctx.put(KEY, new RequestInfo(name));
    }

    /**
     * The action that sent the player to this page, told once; null when none did.
     */
    public static RequestInfo fromContext(Context ctx) {
        // Reading and clearing under the context's lock keeps two readers from both getting the
        // same info.
        synchronized (ctx) {
            RequestInfo info = (RequestInfo) ctx.get(KEY);
            ctx.put(KEY, null);
            return info;
        }
    }
}
