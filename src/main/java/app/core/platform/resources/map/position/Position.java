/*
 * Abstracts a view centre as two float map coordinates, whatever supplies them.
 */
package app.core.platform.resources.map.position;

/**
 * A point of the map a view is centred on, in map coordinates.
 */
public abstract class Position {

    public abstract float getX();

    public abstract float getY();
}
