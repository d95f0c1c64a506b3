package core.platform.server;

import web.server.http.Response;

/**
 * The request engine of the player: it answers the URLs of the WebView.
 */
public interface Dispatcher {

    /**
     * The URLs the WebView loads start with this base, then "/" and "action?query".
     */
    String BASE_URL = "http://localhost";

    /**
     * Answers "action?query", "/path?query" or the same under BASE_URL.
     */
    Response dispatch(String url);

    /**
     * What the engine is started from.
     */
    interface Request {
    }
}
