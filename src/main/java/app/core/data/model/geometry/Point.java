/*
 * A type-0 geometry whose box collapses to a single location, set through setLocation.
 */
package app.core.data.model.geometry;

/**
 * A point: a box of no size.
 */
public class Point extends Geometry {

    public Point() {
        this(0, 0);
    }

    public Point(float x, float y) {
        setLocation(x, y, 0);
    }

    @Override
    public int getType() {
        return 0;
    }

    /**
     * A point is its own coordinate.
     */
    public Point getCoordinate() {
        return this;
    }

    /**
     * Maps are planar: z is not kept.
     */
    public void setLocation(float x, float y, float z) {
        // Setting min and max together keeps width and height at zero; the z argument is ignored.
        minX = maxX = x;
        minY = maxY = y;
    }
}
