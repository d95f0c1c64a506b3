/*
 * Gives positions at the centre of an extent recorded statically by setExtent. Each instance
 * copies the current centre when it is constructed, so setExtent must run first: before any call
 * both coordinates are 0, and later calls do not move positions already made.
 */
package app.core.platform.resources.map.position;

import app.core.platform.content.item.geo.Bounds;

/**
 * The default centre of the map: the centre of its extent (MapTools.install sets it).
 */
public class DefaultPosition extends Position {

    private static float centreX;
    private static float centreY;

    /**
     * The extent whose centre new default positions take.
     */
    public static void setExtent(Bounds extent) {
        // Both coordinates are midpoints: an extent from x 0 to 10 and y 4 to 8 gives the centre
        // (5, 6).
        centreX = (extent.getMinX() + extent.getMaxX()) / 2;
        centreY = (extent.getMinY() + extent.getMaxY()) / 2;
    }

    private final float x = centreX;
    private final float y = centreY;

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }
}
