/*
 * Projects longitude and latitude in degrees to spherical Mercator metres in place, then converts
 * them back with GeoTransformer, whose third value passes through unchanged.
 */
package c.a.geo.transform;

import static org.junit.Assert.assertEquals;

import com.briravio.portal.userlocator.gps.GPSPosition;

import org.junit.Test;

public class SphericalMercatorTransformerTest {

    @Test
    public void projectsAGpsPositionToMetresAndTheGeoTransformerTakesItBack() {
        GPSPosition position = new GPSPosition();
        position.x = 2.35f;
        position.y = 48.85f;
        new SphericalMercatorTransformer().transform(position);
        // x = 6378137 × 2.35 × π / 180 ≈ 261600.8; the tolerances allow for the float fields.
        assertEquals(261600.8, position.x, 0.1);
        assertEquals(6249447.8, position.y, 1);

        double[] lonLat = new GeoTransformer().transform(position.x, position.y, 7);
        assertEquals(2.35, lonLat[0], 1e-4);
        assertEquals(48.85, lonLat[1], 1e-4);
        assertEquals(7, lonLat[2], 0);
    }
}
