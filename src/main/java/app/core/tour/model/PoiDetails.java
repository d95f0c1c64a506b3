/*
 * Declares the summary of a POI that queries return: identity, layer code, content index,
 * publication and location, without its contents.
 */
package app.core.tour.model;

import app.core.data.model.geometry.Geometry;
import app.core.platform.content.item.geo.Bounds;
import app.core.tour.model.record.PoiRecord;

/**
 * What a query or a reference tells of a POI without its contents.
 */
public interface PoiDetails {

    String getId();

    String getName();

    /**
     * The code of its layer (ItemLookup.getLayer).
     */
    int getCategoryId();

    /**
     * Its position in the content.
     */
    int getIndex();

    boolean isPublished();

    /**
     * Callers test this before getGeometry or getRecord, which give null for a POI without a
     * location.
     */
    boolean hasLocation();

    /**
     * Null when it has no location.
     */
    Geometry getGeometry();

    Bounds getBounds();

    /**
     * Whether it is drawn by its own shape on a route, being more than a point.
     */
    boolean isEmbedded();

    /**
     * Whether it has a record: a location.
     */
    boolean hasRecord();

    /**
     * Where it lies, as a segment; null when it has no location.
     */
    PoiRecord getRecord();
}
