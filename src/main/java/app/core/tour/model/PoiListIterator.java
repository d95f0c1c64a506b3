/*
 * Walks the references of a PoiList; next gives an Object that callers cast to PoiRef, and only
 * code in this package can create one.
 */
package app.core.tour.model;

import java.util.Iterator;

/**
 * Goes through the references of a PoiList.
 */
public class PoiListIterator {

    private final Iterator<PoiRef> refs;

    PoiListIterator(Iterator<PoiRef> refs) {
        this.refs = refs;
    }

    public boolean hasNext() {
        return refs.hasNext();
    }

    public Object next() {
        return refs.next();
    }
}
