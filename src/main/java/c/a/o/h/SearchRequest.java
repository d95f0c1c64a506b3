/*
 * Runs one proximity search: it builds a query limited by category, asks the engine for
 * candidates, keeps those whose ThresholdDistance is not -1, sorts them by that distance and cuts
 * the list to threshold. Each distance is computed once into a map, so the comparator only looks
 * it up and never recomputes it.
 */
package c.a.o.h;

import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.server.item.query.ItemQuery;
import app.core.server.item.query.TagFilters;
import app.core.server.item.result.ResultSet;
import app.core.tour.model.PoiDetails;
import app.geometry.distance.ThresholdDistance;

import c.a.o.i.g.ItemFilters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A search of the POIs around a position: those of the given layers, less the excluded ones,
 * within the radius, nearest first, at most threshold of them (all for threshold below 1). The
 * type names what is searched ("poi.type").
 */
public class SearchRequest {

    private final float radius;
    private final int threshold;
    private final TourContext engine;
    private final int[] categories;
    private final ItemFilters.IdFilter excluded;

    /**
     * type is not stored; it plays no part in the search.
     */
    public SearchRequest(String type, float radius, int threshold, TourContext engine, int[] categories,
            ItemFilters.IdFilter excluded) {
        this.radius = radius;
        this.threshold = threshold;
        this.engine = engine;
        this.categories = categories;
        this.excluded = excluded;
    }

    public ResultSet search(float x, float y) throws TourException {
        ItemQuery query = engine.getLayers().createQuery();
        // A code passes only when it is in categories and excluded does not exclude it; excludes
        // here always answers false.
        query.getFilters().add(new TagFilters.Predicate() {
            @Override
            public boolean accepts(int code) {
                // Linear scan; a code repeated in categories changes nothing, since the first
                // match returns.
                for (int category : categories) {
                    if (category == code) {
                        return !excluded.excludes(code);
                    }
                }
                return false;
            }

            @Override
            public boolean excludes(int type) {
                return false;
            }
        }, true);
        // A new ThresholdDistance and a new distance map on each call, so searches run through one
        // request share no distance state.
        ThresholdDistance distance = new ThresholdDistance();
        distance.configure(x, y, radius);
        final Map<PoiDetails, Float> distances = new HashMap<>();
        List<PoiDetails> near = new ArrayList<>();
        ResultSet candidates = engine.query(query);
        for (int i = 0; i < candidates.size(); i++) {
            PoiDetails poi = candidates.get(i);
            float d = distance.computeDistance(poi, engine);
            // Only -1 drops a POI; every other value, 0 included, keeps it.
            if (d != -1) {
                distances.put(poi, d);
                near.add(poi);
            }
        }
        // Collections.sort is stable, so POIs at equal distance keep the order the engine returned
        // them in.
        Collections.sort(near, new Comparator<PoiDetails>() {
            @Override
            public int compare(PoiDetails a, PoiDetails b) {
                return Float.compare(distances.get(a), distances.get(b));
            }
        });
        // E.g. threshold 3 with 5 near POIs keeps the nearest 3, while threshold 0 or -1 keeps all
        // 5; subList is a view of near, not a copy.
        return new ResultSet(threshold > 0 && near.size() > threshold ? near.subList(0, threshold) : near);
    }
}
