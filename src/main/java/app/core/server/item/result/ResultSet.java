/*
 * Wraps the list a query produced and reads it by index or through a ResultIterator. The list is
 * held as given, not copied, so its order and any later change to it show through.
 */
package app.core.server.item.result;

import app.core.tour.model.PoiDetails;
import app.tour.result.ResultIterator;

import java.util.List;

/**
 * The POIs a query found, in content order.
 */
public class ResultSet {

    private final List<? extends PoiDetails> items;

    public ResultSet(List<? extends PoiDetails> items) {
        this.items = items;
    }

    public int size() {
        return items.size();
    }

    public PoiDetails get(int i) {
        return items.get(i);
    }

    public ResultIterator iterator() {
        return new ResultIterator(items.iterator());
    }
}
