/*
 * A single shared factory whose create makes a point at the origin and refuses any other geometry
 * type with IllegalArgumentException.
 */
package app.core.data.model.geometry;

/**
 * Makes the geometries that are filled in afterwards.
 */
public class GeometryFactory {

    /**
     * Created when the class loads, so getInstance always returns the same object.
     */
    private static final GeometryFactory INSTANCE = new GeometryFactory();

    public static GeometryFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A point at the origin; the caller sets its location. Type 0 (point) is the only one made
     * here, and the two other arguments are not read.
     */
    public Point create(int type, Object source, Object reference) {
        if (type != 0) {
            throw new IllegalArgumentException("geometry type " + type);
        }
        return new Point();
    }
}
