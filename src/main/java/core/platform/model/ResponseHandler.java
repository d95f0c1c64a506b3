/*
 * Base for handlers of engine messages, bound to one server context and one session given when it
 * is built.
 */
package core.platform.model;

import app.core.Session;

import service.api.io.ResponseWriter;

/**
 * Takes the messages the engine sends the player for a session: an error or a notice to show,
 * and what the page asked, if anything.
 */
public abstract class ResponseHandler {

    public final Object serverContext;
    public final Session session;

    public ResponseHandler(Object serverContext, Session session) {
        this.serverContext = serverContext;
        this.session = session;
    }

    /**
     * fromClient carries what the page asked, if anything.
     */
    public abstract void onMessage(ResponseWriter out, String message, String fromClient);
}
