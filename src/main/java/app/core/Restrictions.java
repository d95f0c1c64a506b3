/*
 * Allows a category exactly when the session's tour context has a layer with that code; isBlocked
 * is its negation, and both need the tour context to be set already.
 */
package app.core;

/**
 * Which categories of POIs the display modes of a session show: those the content has a layer for.
 */
public class Restrictions {

    private final Session session;

    public Restrictions(Session session) {
        this.session = session;
    }

    public boolean isAllowed(int category) {
        return session.getTourContext().getLayers().getLayer(category) != null;
    }

    public boolean isBlocked(int category) {
        return !isAllowed(category);
    }
}
