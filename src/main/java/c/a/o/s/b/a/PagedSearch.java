/*
 * Adapts an ItemSource to SearchService by giving back the source itself as the TourContext. The
 * cache, result count and cache size arguments are accepted but not kept.
 */
package c.a.o.s.b.a;

import app.core.data.tour.TourContext;

import c.a.o.i.b.ItemSource;
import c.a.o.p.SearchService;
import c.a.o.s.ResourceCache;

/**
 * The POI search over a source. The source answers from memory, so the page size and the number
 * of pages kept in the cache are not needed.
 */
public class PagedSearch implements SearchService {

    private final ItemSource source;

    public PagedSearch(ItemSource source, ResourceCache cache, int results, int cacheSize) {
        this.source = source;
    }

    @Override
    public TourContext getTourContext() {
        // This compiles only because ItemSource is a TourContext.
        return source;
    }
}
