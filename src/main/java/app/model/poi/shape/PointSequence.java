/*
 * Reads the vertices of a shape in order as Point objects.
 */
package app.model.poi.shape;

import app.core.data.model.geometry.Point;

/**
 * Vertices in order.
 */
public interface PointSequence {

    int getPointCount();

    Point getVertex(int index);
}
