package app.model.poi.shape;

/**
 * A geometry of type 6 read as a line through its vertices.
 */
public interface Polyline extends PointSequence {
}
