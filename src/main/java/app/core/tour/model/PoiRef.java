/*
 * Holds the id of the POI a reference points to; it never changes after construction.
 */
package app.core.tour.model;

/**
 * A reference from a POI to another one.
 */
public class PoiRef {

    private final String id;

    public PoiRef(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
