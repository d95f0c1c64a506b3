/*
 * Receives one call per page view with the session's id, as PageView sends it.
 */
package app.core.tracking;

/**
 * The analytics of a session (ServiceKeys.trackerKey), when it has them.
 */
public interface Tracker {

    void trackPageView(String sessionId);
}
