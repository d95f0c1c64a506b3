/*
 * Mutable float box that starts empty and grows to the union of the boxes it takes in.
 */
package app.core.platform.content.item.geo;

/**
 * An axis-aligned box in map coordinates. A new box is empty (its minimum above its maximum)
 * until something is taken into it.
 */
public class Bounds {

    /**
     * The empty state uses +MAX_VALUE for the minimums and -MAX_VALUE for the maximums.
     * Float.MIN_VALUE would not work here, because it is the smallest positive float.
     */
    protected float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
    protected float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

    public Bounds() {
    }

    public Bounds(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public float getMinX() {
        return minX;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxY() {
        return maxY;
    }

    /**
     * Number of coordinate axes: maps are planar.
     */
    public int getDimension() {
        return 2;
    }

    /**
     * Grows this box to take in another one.
     */
    public void include(Bounds other) {
        // Taking in an empty box leaves this one unchanged, and an empty box that takes in (1, 2,
        // 3, 4) becomes exactly that box.
        minX = Math.min(minX, other.getMinX());
        minY = Math.min(minY, other.getMinY());
        maxX = Math.max(maxX, other.getMaxX());
        maxY = Math.max(maxY, other.getMaxY());
    }
}
