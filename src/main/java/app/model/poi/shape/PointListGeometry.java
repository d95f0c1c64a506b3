package app.model.poi.shape;

/**
 * A geometry of type 1 (point list) whose points are read by index.
 */
public interface PointListGeometry extends PointList {
}
