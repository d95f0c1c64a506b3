/*
 * Gives item factories a shared way to build a page URL from a POI.
 */
package app.core.view;

import app.core.server.item.poi.PoiItem;
import app.resources.ItemFactory;
import app.resources.ObjectList;

/**
 * Base of the item factories that build a page from a POI.
 */
public abstract class BaseItemFactory implements ItemFactory {

    /**
     * The URL of a page for the POI: "#ID" in it stands for the POI's id.
     */
    public String resolveUrl(PoiItem poi, ObjectList objects, String page) {
        // Every '#ID' is replaced, e.g. 'poi.html?id=#ID' with id '42' gives 'poi.html?id=42'.
        return page.replace("#ID", poi.getId());
    }
}
