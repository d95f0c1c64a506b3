/*
 * Gives a polygon's outer ring, then its holes by index.
 */
package app.model.poi.shape;

/**
 * A geometry of type 3: an exterior ring and its holes.
 */
public interface Polygon {

    LinearRing getExterior();

    int getInteriorCount();

    LinearRing getInterior(int index);
}
