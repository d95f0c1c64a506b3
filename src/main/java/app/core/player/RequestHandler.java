/*
 * Lets the player ask a page's handler whether it is still loading, and obtain the location
 * tracker for it; DefaultRequestHandler is an implementation that never loads.
 */
package app.core.player;

import app.core.platform.location.tracking.LocationTracker;

import com.briravio.portal.userlocator.gps.IGPSPositionGeoTransformer;

/**
 * How the player handles the requests of a page: whether one is loading, and the tracker that
 * follows the user for it.
 */
public interface RequestHandler {

    enum State {
        IDLE, LOADING
    }

    State getState();

    /**
     * A tracker giving positions in the transformer's map coordinates; resumeAction is the page
     * to show again when tracking resumes.
     */
    LocationTracker createLocationTracker(IGPSPositionGeoTransformer transformer, String resumeAction);
}
