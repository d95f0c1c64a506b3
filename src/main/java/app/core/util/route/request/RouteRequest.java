/*
 * Builds, once at construction, the ordered list of PoiItems that a POI's reference list 1 points
 * to, and serves it as an ItemList. Failed lookups are swallowed, so the list is never an error,
 * only shorter.
 */
package app.core.util.route.request;

import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.server.item.poi.PoiItem;
import app.core.tour.model.PoiList;
import app.util.lists.ItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a tour, or the tours of a list: the POIs of reference list 1 of its POI, in order;
 * references to unknown POIs are left out.
 */
public class RouteRequest implements ItemList {

    private final List<PoiItem> items = new ArrayList<>();

    /**
     * @param spec the name of the route (the POI's value 1), which does not change its steps
     */
    public RouteRequest(String poiId, String spec, TourContext context) {
        PoiList refs = null;
        // A TourException on the tour itself leaves refs null, which the loop below treats as no
        // steps.
        try {
            refs = context.getPoi(poiId).getRefList(1);
        } catch (TourException e) {
            // an unknown tour has no steps
        }
        for (int i = 0; refs != null && i < refs.size(); i++) {
            try {
                // Each reference is looked up on its own, so a missing POI drops only itself: refs
                // A, B, C with B unknown give A, C.
                items.add(context.getPoi(refs.get(i).getId()));
            } catch (TourException e) {
                // left out
            }
        }
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public PoiItem getItemAt(int i) {
        return items.get(i);
    }
}
