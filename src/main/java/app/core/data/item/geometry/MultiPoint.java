/*
 * Holds an ordered run of points as a type-6 geometry whose box covers every point, and exposes
 * those points as polyline vertices.
 */
package app.core.data.item.geometry;

import app.core.data.model.geometry.Geometry;
import app.core.data.model.geometry.Point;
import app.model.poi.shape.Polyline;

/**
 * Points in order (type 6): a polyline's vertices or several places of one POI.
 */
public class MultiPoint extends Geometry implements Polyline {

    private final Point[] points;

    /**
     * The varargs array is kept, not copied, and each point widens the box; with no points the box
     * stays as Bounds leaves it.
     */
    public MultiPoint(Point... points) {
        this.points = points;
        for (Point point : points) {
            include(point);
        }
    }

    @Override
    public int getType() {
        return 6;
    }

    public int size() {
        return points.length;
    }

    public Point getPoint(int index) {
        // index must be within 0..size()-1, otherwise the array access throws.
        return points[index];
    }

    @Override
    public int getPointCount() {
        return size();
    }

    @Override
    public Point getVertex(int index) {
        return getPoint(index);
    }
}
