package com.briravio.portal.userlocator.gps;

/**
 * A GPS fix's longitude (x) and latitude (y), in place of which a transformer writes map
 * coordinates.
 */
public class GPSPosition {

    public float x, y;
}
