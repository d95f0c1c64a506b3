/*
 * Answers whether POIs can be shown on a map, through the session's tour context. Any
 * TourException, such as one for an unknown id, counts as not accessible instead of propagating.
 */
package app.core.platform;

import app.core.Session;
import app.core.data.tour.TourException;

/**
 * What of the session's content can be shown on a map.
 */
public class DataService {

    private final Session session;

    public DataService(Session session) {
        this.session = session;
    }

    /**
     * Whether the POI exists and has a location.
     */
    public boolean isAccessible(String id) {
        try {
            return session.getTourContext().getDetails(id).hasLocation();
        } catch (TourException e) {
            return false;
        }
    }
}
