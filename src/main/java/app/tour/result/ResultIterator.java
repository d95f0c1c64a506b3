/*
 * Narrows an Iterator of PoiDetails to hasNext and next, hiding remove; it shares the position of
 * the iterator it wraps.
 */
package app.tour.result;

import app.core.tour.model.PoiDetails;

import java.util.Iterator;

/**
 * Goes through the POIs a query found.
 */
public class ResultIterator {

    private final Iterator<? extends PoiDetails> items;

    public ResultIterator(Iterator<? extends PoiDetails> items) {
        this.items = items;
    }

    public boolean hasNext() {
        return items.hasNext();
    }

    public PoiDetails next() {
        return items.next();
    }
}
