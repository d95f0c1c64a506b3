/*
 * Narrows a TourContext to the POIs a TourVisibilityFilter shows. Single lookups test the POI's id
 * with containsId, while query results are tested by each POI's content index with isVisible, so
 * the filter has to give the same answer both ways for a POI. Layers pass through unfiltered.
 */
package app.core.tour.engine.search.filter;

import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.server.item.layer.ItemLookup;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.query.ItemQuery;
import app.core.server.item.result.ResultSet;
import app.core.tour.model.PoiDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The POIs of a tour source that a filter shows: the others are unknown to it.
 */
public abstract class AbstractTourSearchSource implements TourContext {

    private final TourContext delegate;
    private final TourVisibilityFilter filter;

    public AbstractTourSearchSource(TourContext delegate, TourVisibilityFilter filter) {
        this.delegate = delegate;
        this.filter = filter;
    }

    /**
     * Null for a POI the filter does not show.
     */
    @Override
    public PoiItem getPoi(String id) throws TourException {
        // A hidden POI reads as absent here, whereas getDetails throws a TourException for it.
        return filter.containsId(id) ? delegate.getPoi(id) : null;
    }

    @Override
    public PoiDetails getDetails(String id) throws TourException {
        if (!filter.containsId(id)) {
            throw new TourException("not in the search: " + id);
        }
        return delegate.getDetails(id);
    }

    @Override
    public ResultSet query(ItemQuery query) throws TourException {
        // The delegate runs the full query first; hidden POIs are then dropped and the rest keep
        // the delegate's order. E.g. results at indexes 3, 5 and 8 with 5 hidden give 3 and 8.
        ResultSet all = delegate.query(query);
        List<PoiDetails> shown = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (filter.isVisible(all.get(i).getIndex())) {
                shown.add(all.get(i));
            }
        }
        return new ResultSet(shown);
    }

    @Override
    public ItemLookup getLayers() {
        return delegate.getLayers();
    }
}
