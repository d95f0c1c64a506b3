/*
 * Holds a predicate that accepts a category code when its layer lists one of a fixed set of types.
 */
package app.core.data.query;

import app.core.server.item.layer.ItemLookup;
import app.core.server.item.layer.MapLayers;
import app.core.server.item.query.TagFilters;

/**
 * Ready-made query filters.
 */
public class Filters {

    /**
     * Matches the POIs of the layers whose types include one of the given types.
     */
    public static class PropertyFilter implements TagFilters.Predicate {

        private final ItemLookup lookup;
        private final int[] types;

        public PropertyFilter(ItemLookup lookup, int[] types) {
            this.lookup = lookup;
            this.types = types;
        }

        @Override
        public boolean accepts(int code) {
            // An unknown code, or a layer without types, is never accepted.
            MapLayers layer = lookup.getLayer(code);
            if (layer == null || layer.getTypes() == null) {
                return false;
            }
            // For example, with filter types {2, 5} and layer types {1, 5}, type 5 matches, so the
            // code is accepted; an empty filter array accepts nothing.
            for (int type : layer.getTypes()) {
                if (excludes(type)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean excludes(int type) {
            // Despite its name, this returns true when type is one of the filter's types, and
            // accepts relies on that.
            for (int t : types) {
                if (t == type) {
                    return true;
                }
            }
            return false;
        }
    }
}
