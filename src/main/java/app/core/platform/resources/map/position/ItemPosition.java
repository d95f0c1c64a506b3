/*
 * Centres a view on the midpoint of a geometry's bounding extent, or on the midpoint of a POI's
 * geometry.
 */
package app.core.platform.resources.map.position;

import app.core.data.model.geometry.Geometry;
import app.core.server.item.poi.PoiItem;

/**
 * The centre of a POI's or a geometry's extent.
 */
public class ItemPosition extends Position {

    private final float x;
    private final float y;

    public ItemPosition(Geometry geometry) {
        // Each coordinate is the midpoint of its axis: an extent from (2, 4) to (6, 10) gives (4,
        // 7).
        x = (geometry.getMinX() + geometry.getMaxX()) / 2;
        y = (geometry.getMinY() + geometry.getMaxY()) / 2;
    }

    public ItemPosition(PoiItem item) {
        // Reads the POI's geometry directly, so the POI must have one (see hasGeometry).
        this(item.getGeometry());
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }
}
