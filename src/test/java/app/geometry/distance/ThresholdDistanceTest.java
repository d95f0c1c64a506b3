/*
 * Checks ThresholdDistance on planar map coordinates, where configure sets the reference point and
 * the cut-off that every later distance call measures against. A POI at a single point gives its
 * straight-line distance, or -1 once that exceeds the threshold. A polygon gives zero inside its
 * exterior, and outside it or inside a hole the distance to the nearest vertex of its rings. Rings
 * and polygon are built by hand from coordinate lists so each case is easy to reckon.
 */
package app.geometry.distance;

import static org.junit.Assert.assertEquals;

import app.core.platform.content.item.geo.Bounds;
import app.core.server.item.poi.PoiItem;
import app.model.poi.shape.LinearRing;
import app.model.poi.shape.Polygon;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThresholdDistanceTest {

    private final ThresholdDistance distance = new ThresholdDistance();

    @Test
    public void aPoiAtAPointIsItsPlanarDistanceOrMinusOnePastTheThreshold() throws Exception {
        PoiItem poi = new PoiItem(new JSONObject("{\"id\":\"p1\",\"code\":7,\"x\":3,\"y\":4}"), 0);
        distance.configure(0, 0, 10);
        // From (0, 0) to (3, 4) the distance is sqrt(9 + 16) = 5, within the threshold of 10.
        assertEquals(5, distance.computeDistance(poi, null), 1e-6);

        distance.configure(0, 0, 4);
        // With a threshold of 4 the same 5 is past it, so the result is -1.
        assertEquals(-1, distance.computeDistance(poi, null), 0);
    }

    @Test
    public void aPolygonIsZeroInsideAndTheNearestRingVertexOutsideOrInAHole() {
        // A 10 by 10 square with a 2 by 2 hole from (4, 4) to (6, 6).
        Polygon square = polygon(ring(0, 0, 10, 0, 10, 10, 0, 10), ring(4, 4, 6, 4, 6, 6, 4, 6));

        distance.configure(2, 3, Float.MAX_VALUE);
        assertEquals(0, distance.multiPolygonDistance(square), 0);

        distance.configure(13, 14, Float.MAX_VALUE);
        // From (13, 14) the nearest vertex is the corner (10, 10), an offset of (3, 4), so sqrt(9
        // + 16) = 5.
        assertEquals(5, distance.multiPolygonDistance(square), 1e-6);

        distance.configure(5, 5, Float.MAX_VALUE);
        // At (5, 5), inside the hole, a hole corner such as (4, 4) is sqrt(1 + 1) away.
        assertEquals(Math.sqrt(2), distance.multiPolygonDistance(square), 1e-6);
    }

    /**
     * Builds a ring from x, y pairs; its envelope grows by including a zero-size bounds for each
     * vertex.
     */
    private static LinearRing ring(final float... xy) {
        final Bounds envelope = new Bounds();
        for (int i = 0; i < xy.length; i += 2) {
            envelope.include(new Bounds(xy[i], xy[i + 1], xy[i], xy[i + 1]));
        }
        return new LinearRing() {
            public int size() {
                return xy.length / 2;
            }

            public float getX(int index) {
                return xy[2 * index];
            }

            public float getY(int index) {
                return xy[2 * index + 1];
            }

            public Bounds getEnvelope() {
                return envelope;
            }
        };
    }

    /**
     * A polygon with exactly one hole; getInterior ignores its index.
     */
    private static Polygon polygon(final LinearRing exterior, final LinearRing hole) {
        return new Polygon() {
            public LinearRing getExterior() {
                return exterior;
            }

            public int getInteriorCount() {
                return 1;
            }

            public LinearRing getInterior(int index) {
                return hole;
            }
        };
    }
}
