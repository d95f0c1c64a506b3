/*
 * Wraps another TourContext so that only POIs whose category is among the filter's categories can
 * be seen: for other POIs lookups return null or throw, and queries run on the full content and
 * are filtered afterwards. The name and language travel along for callers and take no part in the
 * filtering.
 */
package c.a.o.i.b;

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
 * The POIs a search runs on: those of the content whose layer the filter lists, with the layers
 * of the filter.
 */
public class ItemSource implements TourContext {

    private final String name;
    private final TourContext content;
    private final ItemLookup filter;
    private final LanguageParam language;

    public ItemSource(String name, TourContext content, ItemLookup filter, LanguageParam language) {
        this.name = name;
        this.content = content;
        this.filter = filter;
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public LanguageParam getLanguage() {
        return language;
    }

    /**
     * Scans filter.getCategories() on every call; with a filter from ItemSearchBuilder.wrap that
     * array is also rebuilt on each call.
     */
    protected boolean inSource(PoiDetails details) {
        for (int code : filter.getCategories()) {
            if (code == details.getCategoryId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public PoiItem getPoi(String id) throws TourException {
        PoiItem poi = content.getPoi(id);
        // A POI outside the source reads the same as a missing one: null.
        return poi != null && inSource(poi) ? poi : null;
    }

    @Override
    public PoiDetails getDetails(String id) throws TourException {
        PoiDetails details = content.getDetails(id);
        // Unlike getPoi, a POI outside the source throws; content.getDetails must not return null
        // here, since inSource reads its category.
        if (!inSource(details)) {
            throw new TourException("POI " + id + " is not in the source " + name);
        }
        return details;
    }

    @Override
    public ResultSet query(ItemQuery query) throws TourException {
        // The query runs on the whole content, so more results can come back than are kept; the
        // kept ones stay in the content's order.
        ResultSet all = content.query(query);
        List<PoiDetails> found = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (inSource(all.get(i))) {
                found.add(all.get(i));
            }
        }
        return new ResultSet(found);
    }

    @Override
    public ItemLookup getLayers() {
        // Returns the filter itself, so queries come from the filter's createQuery and layers from
        // its getLayer.
        return filter;
    }
}
