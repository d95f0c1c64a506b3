/*
 * Shared defaults for POI renderers: clustering only in the "none" numbering mode, and gathering
 * icons under the item's own id. Subclasses may override either rule.
 */
package platform.viewer.map.svg;

import app.core.Session;
import app.core.server.item.poi.PoiItem;
import app.resources.ResourceProvider;
import platform.core.ui.map.items.MapItem;

/**
 * Base of the renderers of a POI's icons.
 */
public abstract class BasePoiRenderer {

    public BasePoiRenderer(Session session, ResourceProvider resources) {
    }

    /**
     * Icons may be spread out when they overlap unless the map shows numbers.
     */
    public boolean usesClustering(int catId, String numbering) {
        // E.g. "none" gives true, while any other mode or a null mode gives false, because equals
        // is called on the constant.
        return MapItem.DEFAULT_NUMBERING.equals(numbering);
    }

    /**
     * The id a POI's icons are gathered under.
     */
    public String itemId(PoiItem item) {
        return item.getId();
    }
}
