package app.core.tour.model.record;

/**
 * Gives the record of a POI.
 */
public interface PoiRecordProvider {

    /**
     * Null when the POI has no location.
     */
    PoiRecord getRecord();
}
