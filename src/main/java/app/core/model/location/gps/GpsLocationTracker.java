/*
 * Connects Android's location service to the tracker: start registers for GPS updates on the main
 * looper and stop unregisters. Each fix is transformed into a GPSPosition and stored through
 * update, while subscribed listeners get its raw coordinates. The provider callbacks keep the
 * active flag in step with the GPS.
 */
package app.core.model.location.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import app.core.platform.location.tracking.LocationTracker;

import com.briravio.portal.userlocator.gps.GPSPosition;
import com.briravio.portal.userlocator.gps.IGPSPositionGeoTransformer;

import core.app.android.gps.GpsListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the device's satellite fixes: each one, brought into map coordinates by the transformer,
 * becomes the tracker's latest position, and is handed on as it came to the subscribed listeners.
 * The tracker is active while the GPS is on.
 */
public class GpsLocationTracker extends LocationTracker implements LocationListener {

    private final IGPSPositionGeoTransformer transformer;
    /**
     * Copy-on-write, so a listener can cancel its subscription during a dispatch without
     * disturbing the loop.
     */
    private final List<GpsListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set by start; stop calls removeUpdates on it, so start must have run first.
     */
    private LocationManager manager;

    public GpsLocationTracker(IGPSPositionGeoTransformer transformer, String resumeAction, Object owner) {
        this.transformer = transformer;
    }

    /**
     * The fix's longitude and latitude in map coordinates, and its altitude.
     */
    public GPSPosition toPosition(Location location) {
        GPSPosition position = new GPSPosition();
        // Longitude goes to x and latitude to y before the transformer is applied to this same
        // object, which is then returned.
        position.x = (float) location.getLongitude();
        position.y = (float) location.getLatitude();
        position.z = (float) location.getAltitude();
        transformer.transform(position);
        return position;
    }

    public void start(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Asks for GPS fixes every 1000 ms with no minimum distance, delivered on the main thread.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
        // The flag starts from whether GPS is enabled now; later changes arrive through the
        // provider callbacks.
        setActive(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    public void stop() {
        manager.removeUpdates(this);
        setActive(false);
    }

    public void subscribe(GpsListener listener) {
        listeners.add(listener);
        // The canceler removes whichever listener it is given from this tracker.
        listener.setSubscriptionCanceler(new GpsListener.SubscriptionCanceler() {
            public void cancel(GpsListener subscribed) {
                listeners.remove(subscribed);
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        update(toPosition(location));
        // -1 marks a fix with no bearing.
        float bearing = location.hasBearing() ? location.getBearing() : -1;
        // Code 5 for a GPS fix, 1 for any other provider.
        int provider = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 5 : 1;
        for (GpsListener listener : listeners) {
            // Listeners get the untransformed latitude before the longitude, unlike the stored
            // position.
            listener.updateLocation((float) location.getLatitude(), (float) location.getLongitude(),
                    (float) location.getAltitude(), bearing, location.getSpeed(), provider);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        setActive(true);
    }

    @Override
    public void onProviderDisabled(String provider) {
        setActive(false);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
