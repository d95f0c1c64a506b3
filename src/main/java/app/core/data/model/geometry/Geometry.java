/*
 * Gives every geometry a bounding box by extending Bounds, with a type code from each subclass and
 * an origin, width and height derived from the box corners.
 */
package app.core.data.model.geometry;

import app.core.platform.content.item.geo.Bounds;

/**
 * The location of a POI, a page or a view, in map coordinates; it is its own bounding box.
 */
public abstract class Geometry extends Bounds {

    /**
     * 0 point, 1 point list, 3 polygon, 6 polyline or multipoint, 7 and 8 complex.
     */
    public abstract int getType();

    /**
     * Returns a new Bounds with the same corners, so changing it leaves this geometry alone.
     */
    public Bounds getExtent() {
        return new Bounds(getMinX(), getMinY(), getMaxX(), getMaxY());
    }

    public float getX() {
        return getMinX();
    }

    public float getY() {
        return getMinY();
    }

    /**
     * Zero for a point, since its min and max coincide.
     */
    public float getWidth() {
        return getMaxX() - getMinX();
    }

    public float getHeight() {
        return getMaxY() - getMinY();
    }
}
