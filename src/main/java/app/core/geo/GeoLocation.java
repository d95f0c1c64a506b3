package app.core.geo;

/**
 * Finds where the user is (ServiceKeys.geolocation), when the session can.
 */
public interface GeoLocation {

    /**
     * @param androidContext the player's Android context
     */
    void locate(Object androidContext);
}
