package c.a.o.i.b;

import app.core.server.item.layer.ItemLookup;

/**
 * Makes the POI source that a search runs on.
 */
public interface ItemProvider {

    /**
     * The POIs named name of the content in dataPath, of the layers that filter lists.
     */
    ItemSource createSource(String name, String dataPath, String indexPath, ItemLookup filter, LanguageParam language);
}
