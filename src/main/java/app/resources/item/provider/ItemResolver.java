package app.resources.item.provider;

import app.core.server.item.poi.PoiItem;
import app.core.tour.model.PoiDetails;
import app.thumb.router.RouteHandler;
import platform.core.ui.map.render.PoiRenderer;

/**
 * Chooses the renderers of the map's POIs.
 */
public interface ItemResolver {

    /**
     * The renderer of the POI's geometry; null for none.
     */
    PoiRenderer resolveProvider(PoiItem item);

    /**
     * The renderer of route number resourceNum.
     */
    RouteHandler sourceAt(int resourceNum);

    /**
     * The renderer of the route the POI is on.
     */
    RouteHandler resolveSource(PoiDetails poi);
}
