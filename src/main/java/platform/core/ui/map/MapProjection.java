/*
 * Maps map coordinates to view pixels by a linear transform fixed at construction. The centre
 * position lands in the middle of the view, and one pixel spans scale map units. contains and
 * isVisible are both built on project, so renderers test and place points with the same
 * arithmetic.
 */
package platform.core.ui.map;

import app.core.platform.content.item.geo.Bounds;
import app.core.platform.resources.map.position.Position;
import app.core.render.map.zoom.ZoomLevel;

/**
 * Takes map coordinates to the pixels of a view of the given size, centred on a position at a
 * zoom level; y grows downwards in the view.
 */
public class MapProjection {

    private final double centreX;
    private final double centreY;
    private final double scale;
    private final int width;
    private final int height;

    public MapProjection(Position centre, ZoomLevel zoomLevel, int width, int height) {
        centreX = centre.getX();
        centreY = centre.getY();
        scale = zoomLevel.getScale();
        this.width = width;
        this.height = height;
    }

    /**
     * A drawing of the view is one document that holds the definitions of its icons.
     */
    public boolean needsDefinitions() {
        return true;
    }

    /**
     * An icon is placed by its top left corner, so renderers centre it themselves.
     */
    public boolean isCentered() {
        return false;
    }

    /**
     * {x, y} in the view's pixels.
     */
    public double[] project(double x, double y) {
        // E.g. an 800×600 view centred on (1000, 2000) at scale 2 maps (1100, 1900) to x = 400 +
        // 50 = 450 and y = 300 + 50 = 350; y is subtracted because map y grows upward.
        return new double[] { width / 2.0 + (x - centreX) / scale, height / 2.0 - (y - centreY) / scale };
    }

    /**
     * Whether the map point lies in the view.
     */
    public boolean contains(double x, double y) {
        double[] p = project(x, y);
        // Points on the view's edges count as inside.
        return p[0] >= 0 && p[0] <= width && p[1] >= 0 && p[1] <= height;
    }

    /**
     * Whether some of the box lies in the view.
     */
    public boolean isVisible(Bounds bounds) {
        // A missing box is never treated as visible.
        if (bounds == null) {
            return false;
        }
        // The box's top-left corner in the view is (minX, maxY), because larger map y projects
        // higher; its bottom-right corner is (maxX, minY).
        double[] min = project(bounds.getMinX(), bounds.getMaxY());
        double[] max = project(bounds.getMaxX(), bounds.getMinY());
        // A rectangle overlap test in pixels, in which a box that only touches an edge counts as
        // visible.
        return min[0] <= width && max[0] >= 0 && min[1] <= height && max[1] >= 0;
    }
}
