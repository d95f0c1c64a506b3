/*
 * Implements a request handler that always reports IDLE and follows the user with a
 * GpsLocationTracker. The tracker is built from the given transformer and resume action, with null
 * as its third argument.
 */
package app.core.player;

import app.core.model.location.gps.GpsLocationTracker;
import app.core.platform.location.tracking.LocationTracker;

import com.briravio.portal.userlocator.gps.IGPSPositionGeoTransformer;

/**
 * Requests that nothing loads, followed by the GPS.
 */
public class DefaultRequestHandler implements RequestHandler {

    @Override
    public State getState() {
        return State.IDLE;
    }

    @Override
    public LocationTracker createLocationTracker(IGPSPositionGeoTransformer transformer, String resumeAction) {
        return new GpsLocationTracker(transformer, resumeAction, null);
    }
}
