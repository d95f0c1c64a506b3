/*
 * Stores a scale in map units per pixel for each axis of the view.
 */
package app.core.render.map.zoom;

/**
 * A zoom level of the map: how many map units one pixel of the view shows, across and down.
 */
public class ZoomLevel {

    private final double horizontalScale;
    private final double verticalScale;

    public ZoomLevel(double horizontalScale, double verticalScale) {
        this.horizontalScale = horizontalScale;
        this.verticalScale = verticalScale;
    }

    /**
     * The larger of the two scales, at which the view shows the whole of what either axis asks.
     */
    public double getScale() {
        // With 2.0 across and 3.5 down, the view uses 3.5, so the axis needing the larger scale
        // fits and the other axis shows extra space.
        return Math.max(horizontalScale, verticalScale);
    }

    public double getHorizontalScale() {
        return horizontalScale;
    }

    public double getVerticalScale() {
        return verticalScale;
    }
}
