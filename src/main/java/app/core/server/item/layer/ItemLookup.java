/*
 * Gives access to the content's layers by integer code, to their parent-child hierarchy through
 * isSubCategory, and to a query over their items through createQuery.
 */
package app.core.server.item.layer;

import app.core.server.item.query.ItemQuery;

/**
 * The layers of the content, by code.
 */
public interface ItemLookup {

    /**
     * Null for an unknown code.
     */
    MapLayers getLayer(int code);

    ItemQuery createQuery();

    /**
     * The codes of all layers.
     */
    int[] getCategories();

    /**
     * Whether the layer cat is parent or lies under it.
     */
    boolean isSubCategory(int parent, int cat);
}
