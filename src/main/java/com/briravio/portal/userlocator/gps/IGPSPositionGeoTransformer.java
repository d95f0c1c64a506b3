/*
 * Converts a GPS position to map coordinates by changing the given object instead of returning a
 * new one.
 */
package com.briravio.portal.userlocator.gps;

/**
 * Projects a GPS position into map coordinates, in place.
 */
public interface IGPSPositionGeoTransformer {

    /**
     * The name of the target projection.
     */
    String to();

    void transform(GPSPosition position);
}
