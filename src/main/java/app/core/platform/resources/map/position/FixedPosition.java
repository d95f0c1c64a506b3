/*
 * Holds a position given directly in map coordinates, narrowed from double to float at
 * construction.
 */
package app.core.platform.resources.map.position;

/**
 * A position given by its coordinates.
 */
public class FixedPosition extends Position {

    private final float x;
    private final float y;

    public FixedPosition(double x, double y) {
        // The cast keeps only float precision, about seven significant digits, so large
        // coordinates can lose fractional digits.
        this.x = (float) x;
        this.y = (float) y;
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
