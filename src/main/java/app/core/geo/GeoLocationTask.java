/*
 * Starts locating on a new thread named "GeoLocation" and returns at once; a null location starts
 * nothing.
 */
package app.core.geo;

/**
 * Locates the user in the background, when the session has a geolocation.
 */
public class GeoLocationTask {

    public GeoLocationTask(final GeoLocation location, final Object androidContext) {
        if (location != null) {
            new Thread(() -> location.locate(androidContext), "GeoLocation").start();
        }
    }
}
