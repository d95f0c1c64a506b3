/*
 * Tests the GPS tracker under Robolectric by feeding locations through the shadowed location
 * manager and reading what the tracker reports back. The tracker is built with a Spherical
 * Mercator transformer and started in setUp after the GPS provider is enabled, so every test
 * begins with a live provider. Locations and provider changes reach the tracker only when the main
 * looper is idled, which is why each step idles it before any assertion.
 */
package app.core.model.location.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import c.a.geo.transform.SphericalMercatorTransformer;

import com.briravio.portal.userlocator.IPosition;

import core.app.android.gps.GpsListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GpsLocationTrackerTest {

    /**
     * One tracker per test instance; JUnit makes a new instance for each test, so no test sees
     * another's subscriptions or positions.
     */
    private final GpsLocationTracker tracker = new GpsLocationTracker(new SphericalMercatorTransformer(), "getWelcomePage", null);
    private ShadowLocationManager gps;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        gps = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // Enabled before start, so the tracker is started against a working provider;
        // theTrackerIsActiveWhileTheGpsIsOn turns it off and on again from this state.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tracker.start(context);
    }

    /**
     * Builds a GPS-provider location with a set altitude of 35 m and no bearing or speed, then
     * idles the main looper so the tracker has handled it before the caller asserts.
     */
    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(35);
        gps.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSatelliteFixBecomesThePositionInMapCoordinates() {
        fix(48.0, 2.0);

        assertTrue(tracker.isActive());
        // getFix(1) is expected to hold the location just simulated, already projected into map
        // coordinates.
        IPosition position = tracker.getFix(1).getPosition();
        // 2 degrees east: 2 x 111319.49 m; 48 degrees north: 6106854.8 m in Spherical Mercator
        assertEquals(222638.98, position.getCenterX(), 0.5);
        assertEquals(6106854.8, position.getCenterY(), 1);
        // The altitude passes through unchanged as Z.
        assertEquals(35, position.getZ(), 0);
    }

    @Test
    public void theTrackerIsActiveWhileTheGpsIsOn() {
        // Each toggle is followed by an idle so the provider change is delivered before isActive
        // is read.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tracker.isActive());

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tracker.isActive());
    }

    @Test
    public void subscribersGetEachFixUntilTheyCancel() {
        final List<float[]> received = new ArrayList<>();
        final GpsListener.SubscriptionCanceler[] canceler = new GpsListener.SubscriptionCanceler[1];
        // Records every update as one float row and keeps the canceler the tracker hands over, so
        // the test can unsubscribe this listener mid-flow.
        GpsListener listener = new GpsListener() {
            public void updateLocation(float lat, float lon, float alt, float bearing, float speed, int provider) {
                received.add(new float[] {lat, lon, alt, bearing, speed, provider});
            }

            public void setSubscriptionCanceler(SubscriptionCanceler subscriptionCanceler) {
                canceler[0] = subscriptionCanceler;
            }
        };
        tracker.subscribe(listener);

        fix(48.0, 2.0);
        // Cancelling between the two locations is the point: the second one at 48.1, 2.1 must not
        // arrive, so exactly one row remains.
        canceler[0].cancel(listener);
        fix(48.1, 2.1);

        assertEquals(1, received.size());
        // a fix without a bearing gives -1; a satellite fix is provider 5
        assertEquals("[48.0, 2.0, 35.0, -1.0, 0.0, 5.0]", java.util.Arrays.toString(received.get(0)));
    }
}
