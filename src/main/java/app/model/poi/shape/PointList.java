/*
 * Reads points by index as separate X and Y floats.
 */
package app.model.poi.shape;

/**
 * Points read by index.
 */
public interface PointList {

    int size();

    float getX(int index);

    float getY(int index);
}
