/*
 * Adapts a list of POI details to PoiSource. The list is kept by reference, so each new iterator
 * sees its contents at that time.
 */
package app.core.platform.content.source;

import app.core.tour.model.PoiDetails;
import app.tour.result.ResultIterator;

import java.util.List;

/**
 * The POIs of a list, in its order.
 */
public class ListPoiSource implements PoiSource {

    private final List<? extends PoiDetails> pois;

    public ListPoiSource(List<? extends PoiDetails> pois) {
        this.pois = pois;
    }

    @Override
    public ResultIterator iterator() {
        return new ResultIterator(pois.iterator());
    }
}
