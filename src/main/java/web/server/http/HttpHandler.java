/*
 * A base class whose init stores the registry, action name and mapping for subclasses to read
 * through the getters, while service does the per-request work. The getters return null until init
 * has run.
 */
package web.server.http;

import web.server.Context;

/**
 * A handler of one action. The engine creates it once, gives it the registry, the action's name
 * and its mapping, then calls service for each request of that action.
 */
public abstract class HttpHandler {

    private Context context;
    private String path;
    private Object config;

    public void init(Context context, String path, Object config) {
        this.context = context;
        this.path = path;
        this.config = config;
    }

    /**
     * Writes its answer into resp; a RuntimeException thrown here makes the engine discard resp
     * and answer with an error.
     */
    public abstract void service(Request req, Response resp);

    public Context getContext() {
        return context;
    }

    public String getPath() {
        return path;
    }

    public Object getConfig() {
        return config;
    }
}
