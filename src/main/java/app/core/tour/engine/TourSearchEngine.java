/*
 * Gives a search a TourContext by handing every call to its source TourContext, so lookups,
 * queries and layers are exactly the source's. The language is kept beside the source, and the
 * options argument is not stored.
 */
package app.core.tour.engine;

import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.server.item.layer.ItemLookup;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.query.ItemQuery;
import app.core.server.item.result.ResultSet;
import app.core.tour.model.PoiDetails;

/**
 * The search engine of a POI search: it finds the POIs of its source, in the search's language.
 */
public class TourSearchEngine implements TourContext {

    private final TourContext source;
    private final TourLanguage language;

    /**
     * @param options not used
     */
    public TourSearchEngine(TourContext source, Object options, TourLanguage language) {
        this.source = source;
        this.language = language;
    }

    @Override
    public PoiItem getPoi(String id) throws TourException {
        return source.getPoi(id);
    }

    @Override
    public PoiDetails getDetails(String id) throws TourException {
        return source.getDetails(id);
    }

    @Override
    public ResultSet query(ItemQuery query) throws TourException {
        return source.query(query);
    }

    @Override
    public ItemLookup getLayers() {
        return source.getLayers();
    }
}
