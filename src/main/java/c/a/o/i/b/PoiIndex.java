/*
 * Delegates every TourContext call to the engine stored by setTourContext, which may be set or
 * replaced at any time from another thread; until then, calls throw or return null.
 */
package c.a.o.i.b;

import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.server.item.layer.ItemLookup;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.query.ItemQuery;
import app.core.server.item.result.ResultSet;
import app.core.tour.model.PoiDetails;

/**
 * The POI search engine of the registry (ServiceKeys.TOUR): it answers through the engine set
 * once the POI search is ready, and finds nothing before.
 */
public class PoiIndex implements TourContext {

    /**
     * volatile so an engine set by one thread is seen by searches running on others.
     */
    private volatile TourContext tourContext;

    public void setTourContext(TourContext tourContext) {
        this.tourContext = tourContext;
    }

    private TourContext engine() throws TourException {
        // Read once into a local so the null check and the call use the same engine.
        TourContext engine = tourContext;
        if (engine == null) {
            throw new TourException("the POI search is not ready");
        }
        return engine;
    }

    @Override
    public PoiItem getPoi(String id) throws TourException {
        return engine().getPoi(id);
    }

    @Override
    public PoiDetails getDetails(String id) throws TourException {
        return engine().getDetails(id);
    }

    @Override
    public ResultSet query(ItemQuery query) throws TourException {
        return engine().query(query);
    }

    @Override
    public ItemLookup getLayers() {
        // getLayers cannot throw TourException, so before the engine is set it returns null
        // instead.
        TourContext engine = tourContext;
        return engine == null ? null : engine.getLayers();
    }
}
