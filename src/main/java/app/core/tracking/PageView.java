/*
 * Reports a page view in its constructor: building one calls the tracker with the session id, and
 * does nothing when the tracker is null.
 */
package app.core.tracking;

/**
 * A page view of a session, told to its tracker when it has one.
 */
public class PageView {

    public PageView(Tracker tracker, String sessionId) {
        if (tracker != null) {
            tracker.trackPageView(sessionId);
        }
    }
}
