/*
 * Mutable position with public fields, so a transformer can overwrite longitude and latitude with
 * map coordinates in place; the getters only read the fields back.
 */
package com.briravio.portal.userlocator.gps;

import com.briravio.portal.userlocator.IPosition;

/**
 * A GPS fix's longitude (x) and latitude (y), in place of which a transformer writes map
 * coordinates, and its altitude (z).
 */
public class GPSPosition implements IPosition {

    /**
     * All three start at 0.
     */
    public float x, y, z;

    public float getCenterX() {
        return x;
    }

    public float getCenterY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
