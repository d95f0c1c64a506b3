/*
 * Measures Euclidean distance from the configured point, e.g. from (0, 0) to (3, 4) gives 5.
 */
package app.geometry;

/**
 * Straight-line distance in map units. The threshold is not applied here: ThresholdDistance
 * compares the distances it gets against it.
 */
public class PlanarDistance implements DistanceFunction {

    private float x, y;

    @Override
    public float distance(float x, float y) {
        return (float) Math.hypot(x - this.x, y - this.y);
    }

    @Override
    public void configure(float x, float y, float threshold) {
        // The threshold is dropped; until configure runs, the point is (0, 0).
        this.x = x;
        this.y = y;
    }
}
