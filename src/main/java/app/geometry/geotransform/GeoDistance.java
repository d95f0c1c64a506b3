package app.geometry.geotransform;

import app.geometry.DistanceFunction;

import com.briravio.portal.geotransform.IGeoTransformer;

/**
 * Implementation of the great circle distance measured on a sphere.  This
 * function accounts for the great circle effect, but not imperfections of
 * the earth's shape.
 */
public class GeoDistance implements DistanceFunction {

    /**
     * Its transform output is read as index 1 for latitude and index 0 for longitude.
     */
    public IGeoTransformer transformer;

    /**
     * Search point coordinates
     */
    public float pointX, pointY;

    public float threshold;

    /**
     * Constructor.
     *
     * @param transformer GeoTransformer to be used to transform to world coordinates
     */
    public GeoDistance(IGeoTransformer transformer) {
        this.transformer = transformer;
    }

    // Conversion from degrees to radians.
    public static final double toRadians(double deg) {
        return deg * Math.PI / 180;
    }

    // Great circle distance equation.
    public static double greatCircleDistance(double lat1, double lon1,
                                             double lat2, double lon2) {
        // Spherical law of cosines scaled by a radius of 6366000; the result is in the unit of
        // that radius. Rounding can take the cosine of a nil arc past 1, which counts as 1.
        return 6366000 * Math.acos(Math.min(1,
                Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) +
                        Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) *
                                Math.cos(toRadians(lon1 - lon2))));
    }

    public float distance(float x, float y) {
        double[] p0 = transformer.transform(pointX, pointY, 0);
        double[] p1 = transformer.transform(x, y, 0);
        float value = (float) GeoDistance.greatCircleDistance(p0[1], p0[0], p1[1], p1[0]);
        // Returns -1 past the threshold; threshold is 0 until configure runs, so every positive
        // distance gives -1 before that.
        if (value > this.threshold) {
            return -1.0f;
        } else {
            return value;
        }
    }

    public void configure(float x, float y, float threshold) {
        this.pointX = x;
        this.pointY = y;
        this.threshold = threshold;
    }
}
