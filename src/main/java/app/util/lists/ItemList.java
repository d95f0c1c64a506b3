/*
 * Read-only access to POIs by position, with the size giving the valid index range.
 */
package app.util.lists;

import app.core.server.item.poi.PoiItem;

/**
 * A list of POIs.
 */
public interface ItemList {

    int size();

    PoiItem getItemAt(int i);
}
