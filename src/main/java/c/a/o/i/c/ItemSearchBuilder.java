/*
 * Shared singleton that builds ItemLookup views: wrap returns an anonymous lookup that passes
 * every call to the given one, except getCategories, which it filters.
 */
package c.a.o.i.c;

import app.core.server.item.layer.ItemLookup;
import app.core.server.item.layer.MapLayers;
import app.core.server.item.query.ItemQuery;

/**
 * Builds the layer lookups of the POI search.
 */
public class ItemSearchBuilder {

    private static final ItemSearchBuilder instance = new ItemSearchBuilder();

    public static ItemSearchBuilder getInstance() {
        return instance;
    }

    /**
     * The layers of lookup that filter accepts; the other members answer as lookup does. The
     * search radius is not needed to choose layers.
     */
    public ItemLookup wrap(final ItemLookup lookup, final CategoryFilter filter, int radius) {
        return new ItemLookup() {
            @Override
            public MapLayers getLayer(int code) {
                // The filter is not consulted here, so a rejected code still gives its layer.
                return lookup.getLayer(code);
            }

            @Override
            public ItemQuery createQuery() {
                return lookup.createQuery();
            }

            @Override
            public int[] getCategories() {
                // Recomputed on every call, so changes in lookup or filter show at once; kept is
                // sized for the case where every code passes, then trimmed.
                int[] all = lookup.getCategories();
                int[] kept = new int[all.length];
                int n = 0;
                for (int code : all) {
                    if (filter.accept(code)) {
                        kept[n++] = code;
                    }
                }
                // E.g. categories {3, 5, 8} with a filter that accepts only 5 give kept {5, 0, 0}
                // and n 1, so the result is {5}; order is kept.
                return java.util.Arrays.copyOf(kept, n);
            }

            @Override
            public boolean isSubCategory(int parent, int cat) {
                return lookup.isSubCategory(parent, cat);
            }
        };
    }
}
