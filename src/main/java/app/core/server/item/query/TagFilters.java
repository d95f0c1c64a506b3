/*
 * Declares only the predicate that FilterList.matches asks, first with a layer's code and then
 * with each of its types until one answers true.
 */
package app.core.server.item.query;

/**
 * Filters of a query on the layers of the POIs.
 */
public class TagFilters {

    /**
     * Tests a POI's layer: accepts on the code of the layer, excludes on each of its types; the
     * POI matches when one of them answers true.
     */
    public interface Predicate {
        boolean accepts(int type);

        boolean excludes(int type);
    }
}
