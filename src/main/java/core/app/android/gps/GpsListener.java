/*
 * Listener for location fixes while subscribed; the subscriber hands it a canceler, and the
 * listener ends its own subscription by passing itself to cancel.
 */
package core.app.android.gps;

/**
 * Receives the device's location fixes while it is subscribed.
 */
public interface GpsListener {

    /**
     * @param bearing  degrees, -1 when the fix has none
     * @param speed    metres per second
     * @param provider 5 for a satellite fix, 1 for any other source
     */
    void updateLocation(float lat, float lon, float alt, float bearing, float speed, int provider);

    /**
     * Given on subscribing: what ends the subscription.
     */
    void setSubscriptionCanceler(SubscriptionCanceler canceler);

    /**
     * cancel takes the listener to remove, so one canceler can serve several listeners.
     */
    interface SubscriptionCanceler {
        void cancel(GpsListener listener);
    }
}
