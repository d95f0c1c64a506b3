package app.poi;

import app.core.tour.engine.TourException;
import app.core.tour.engine.TourSource;
import app.core.tour.engine.search.filter.AbstractTourSearchSource;
import app.core.tour.engine.search.filter.TourVisibilityFilter;
import app.core.tour.model.PoiDetails;
import app.core.tour.model.PoiItem;
import app.core.tour.model.PoiList;

import util.IntKeyMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Tour sources processing POI searches.
 */
public class PoiSearchSource extends AbstractTourSearchSource {

    public PoiSearchSource(PoiItem start, TourSource delegate) {
        // The filter is fixed at construction: the start POI plus every list entry the delegate
        // can resolve.
        super(delegate, new PoiVisibility(start, delegate));
    }

    public static final class PoiVisibility implements TourVisibilityFilter {

        /**
         * Values are empty placeholders; only the presence of a key is tested.
         */
        public Map idMap = new HashMap();

        public IntKeyMap visibility = new IntKeyMap();

        public PoiVisibility(PoiItem poi, TourSource delegate) {
            // The start POI is always visible, without a details lookup.
            idMap.put(poi.getId(), "");
            visibility.put(poi.getIndex(), "");
            int dataCount = poi.getListCount();
            for (int idx = 0; idx < dataCount; ++idx) {
                PoiList poiList = poi.getList(idx);
                int poiCount = poiList.size();
                for (int ref = 0; ref < poiCount; ++ref) {
                    String id = poiList.get(ref).getId();
                    // An entry whose details lookup fails goes into neither map, so containsId and
                    // isVisible both reject it.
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
            // x is a POI index from getIndex, not an ID.
            return visibility.containsKey(x);
        }
    }
}
