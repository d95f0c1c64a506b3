/*
 * Wraps a list of PoiRef for reading by index or through a PoiListIterator; the list is held as
 * given, so its order is the order of the steps.
 */
package app.core.tour.model;

import java.util.List;

/**
 * A list of references of a POI, such as the steps of a tour.
 */
public class PoiList {

    private final List<PoiRef> refs;

    public PoiList(List<PoiRef> refs) {
        this.refs = refs;
    }

    public int size() {
        return refs.size();
    }

    public PoiRef get(int i) {
        return refs.get(i);
    }

    /**
     * Each call starts a fresh pass from the first reference.
     */
    public PoiListIterator iterator() {
        return new PoiListIterator(refs.iterator());
    }
}
