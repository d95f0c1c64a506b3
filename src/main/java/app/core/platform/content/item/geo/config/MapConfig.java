/*
 * Holds the map extent as a Geometry by setting the inherited box fields directly, and reports its
 * type as the constant 7.
 */
package app.core.platform.content.item.geo.config;

import app.core.data.model.geometry.Geometry;

/**
 * The extent of the map, in map coordinates.
 */
public class MapConfig extends Geometry {

    public MapConfig(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * An area known only by its box (7).
     */
    @Override
    public int getType() {
        return 7;
    }
}
