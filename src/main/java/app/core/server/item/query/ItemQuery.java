/*
 * Holds a query on POIs: a FilterList of layer predicates, each marked keep or drop, and a free
 * map of parameters. Both getters hand out the fields themselves, so callers fill them in place,
 * and FilterList.matches then decides for each POI.
 */
package app.core.server.item.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A query of POIs: filters on their layers, and parameters (QueryKeys).
 */
public class ItemQuery {

    private final FilterList filters = new FilterList();
    private final Map<Object, Object> params = new HashMap<>();

    public FilterList getFilters() {
        return filters;
    }

    public Map<Object, Object> params() {
        return params;
    }

    /**
     * The filters of a query: a POI is kept when it matches every filter added with true and
     * none added with false.
     */
    public static class FilterList {

        /**
         * Kept in step with kept by add: entry i of each list belongs to the same filter.
         */
        final List<TagFilters.Predicate> predicates = new ArrayList<>();
        final List<Boolean> kept = new ArrayList<>();

        public void add(TagFilters.Predicate predicate, boolean keep) {
            predicates.add(predicate);
            kept.add(keep);
        }

        /**
         * Runs every predicate in the order added; a POI passes only if each predicate's answer
         * equals its keep flag, and an empty list passes every POI. Example: a predicate added
         * with false that accepts code 7 rejects a POI of code 7.
         */
        public boolean matches(int code, int[] types) {
            for (int i = 0; i < predicates.size(); i++) {
                TagFilters.Predicate predicate = predicates.get(i);
                boolean match = predicate.accepts(code);
                // The types are asked only while the code has not matched; with null types the
                // code alone decides.
                for (int j = 0; !match && types != null && j < types.length; j++) {
                    match = predicate.excludes(types[j]);
                }
                if (match != kept.get(i)) {
                    return false;
                }
            }
            return true;
        }
    }
}
