/*
 * Loads an in-app URL synchronously through one shared engine and hands its body to a listener, or
 * "" when the engine answers with an error.
 */
package core.app.android.view;

import core.platform.server.Dispatcher;

import web.server.http.Response;

/**
 * Loads the text of an in-app URL ("action?query") through the player's request engine.
 */
public class TextLoader {

    /**
     * Single shared instance, so the engine set once serves every caller of getInstance.
     */
    private static final TextLoader instance = new TextLoader();

    /**
     * Null until setEngine runs; load dereferences it directly, so setEngine must be called first.
     */
    private Dispatcher engine;

    public static TextLoader getInstance() {
        return instance;
    }

    /**
     * The engine that answers the URLs; the player sets it when it makes the engine.
     */
    public void setEngine(Dispatcher engine) {
        this.engine = engine;
    }

    /**
     * The listener gets the answer's body, or "" when the engine answered with an error.
     */
    public void load(String url, TextLoadListener listener) {
        // Runs on the caller's thread, and the listener is called before load returns.
        Response response = engine.dispatch(url);
        listener.onTextLoaded(response.isError() ? "" : response.getBody());
    }
}
