/*
 * A PointList that closes on itself and reports its bounding envelope.
 */
package app.model.poi.shape;

import app.core.platform.content.item.geo.Bounds;

/**
 * A closed ring of a polygon; the last point joins the first.
 */
public interface LinearRing extends PointList {

    Bounds getEnvelope();
}
