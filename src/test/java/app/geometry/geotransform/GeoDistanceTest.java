/*
 * Checks ThresholdDistance measuring through GeoDistance on map coordinates. 111319.49 map metres
 * east of the origin is one degree of longitude, expected as a great-circle arc of about 111107.66
 * m; a 100000 m threshold turns that into -1, and a point measured from itself gives zero.
 */
package app.geometry.geotransform;

import static org.junit.Assert.assertEquals;

import app.geometry.distance.ThresholdDistance;
import c.a.geo.transform.GeoTransformer;

import org.junit.Test;

public class GeoDistanceTest {

    @Test
    public void oneDegreeOfLongitudeOnTheEquatorIsAGreatCircleArcAndMinusOnePastTheThreshold() {
        // As the position info does it: map metres turned into degrees, then measured on the sphere.
        ThresholdDistance distance = new ThresholdDistance(new GeoDistance(new GeoTransformer()));
        distance.configure(0, 0, Float.MAX_VALUE);
        assertEquals(111107.66, distance.distance(111319.49f, 0), 1);

        distance.configure(0, 0, 100000);
        assertEquals(-1, distance.distance(111319.49f, 0), 0);

        // where the user stands: no distance
        distance.configure(262051.2f, 6249446.5f, Float.MAX_VALUE);
        assertEquals(0, distance.distance(262051.2f, 6249446.5f), 1);
    }
}
