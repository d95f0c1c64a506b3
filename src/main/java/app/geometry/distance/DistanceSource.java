package app.geometry.distance;

import app.geometry.DistanceFunction;

/**
 * Marker interface for distance functions.
 */
public interface DistanceSource extends DistanceFunction {

}
