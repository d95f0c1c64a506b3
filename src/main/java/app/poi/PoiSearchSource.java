/*
 * Restricts a tour search to a start POI and the POIs that its reference lists point to. The
 * constructor hands the delegate context and a PoiVisibility filter to AbstractTourSearchSource.
 * The filter is filled once, when it is built, recording each accepted POI both by ID and by
 * index. After that it answers containsId and isVisible by key lookups alone.
 */
package app.poi;

import app.core.data.tour.TourException;
import app.core.data.tour.TourContext;
import app.core.tour.engine.search.filter.AbstractTourSearchSource;
import app.core.tour.engine.search.filter.TourVisibilityFilter;
import app.core.tour.model.PoiDetails;
import app.core.server.item.poi.PoiItem;
import app.core.tour.model.PoiList;

import cache.IntCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Tour sources processing POI searches.
 */
public class PoiSearchSource extends AbstractTourSearchSource {

    public PoiSearchSource(PoiItem start, TourContext delegate) {
        super(delegate, new PoiVisibility(start, delegate));
    }

    public static final class PoiVisibility implements TourVisibilityFilter {

        /**
         * Only the keys are read; each value is an empty string.
         */
        public Map idMap = new HashMap();

        public IntCache visibility = new IntCache();

        /**
         * The start POI is added first, then every reference in every one of its lists. A
         * referenced POI whose details lookup throws TourException is left out of both maps, so
         * the two maps stay in step.
         */
        public PoiVisibility(PoiItem poi, TourContext delegate) {
            idMap.put(poi.getId(), "");
            visibility.put(poi.getIndex(), "");
            int dataCount = poi.getListCount();
            for (int idx = 0; idx < dataCount; ++idx) {
                PoiList poiList = poi.getRefList(idx);
                int poiCount = poiList.size();
                for (int ref = 0; ref < poiCount; ++ref) {
                    String id = poiList.get(ref).getId();
                    try {
                        PoiDetails details = delegate.getDetails(id);
                        idMap.put(id, "");
                        visibility.put(details.getIndex(), "");
                    } catch (TourException e) {
                        // POIs without details are skipped
                    }
                }
            }
        }

        /**
         * @see app.core.tour.engine.search.filter.TourVisibilityFilter#containsId(java.lang.String)
         */
        @Override
        public boolean containsId(String id) {
            return idMap.containsKey(id);
        }

        /**
         * @see app.core.tour.engine.search.filter.TourVisibilityFilter#isVisible(int)
         */
        @Override
        public boolean isVisible(int x) {
            return visibility.containsKey(x);
        }
    }
}
