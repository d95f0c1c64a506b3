/*
 * Measures distance from a point that configure sets, so configure must come before distance.
 */
package app.geometry;

/**
 * A distance from a search point set by configure.
 */
public interface DistanceFunction {

    float distance(float x, float y);

    void configure(float x, float y, float threshold);
}
