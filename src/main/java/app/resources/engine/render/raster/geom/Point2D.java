/*
 * An immutable pair of double coordinates, used for the two-axis scale bounds.
 */
package app.resources.engine.render.raster.geom;

public class Point2D {
    public final double x;
    public final double y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
