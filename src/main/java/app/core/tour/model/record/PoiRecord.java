/*
 * Holds a POI's place on the map as two fixed corner points read through getters; a point POI has
 * start equal to end, e.g. (2, 3) to (2, 3).
 */
package app.core.tour.model.record;

/**
 * Where a POI lies on the map, as a segment: from its start to its end corner; both are the same
 * point for a POI that is a point.
 */
public class PoiRecord {

    private final float startX, startY, endX, endY;

    public PoiRecord(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }
}
