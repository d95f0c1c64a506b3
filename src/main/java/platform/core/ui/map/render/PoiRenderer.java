package platform.core.ui.map.render;

import app.core.server.item.poi.PoiItem;
import app.resources.ObjectList;
import platform.core.ui.map.MapProjection;

/**
 * Draws a POI's geometry into an SVG drawing.
 */
public interface PoiRenderer {

    /**
     * @param catId the category the POI is drawn as
     * @param info the drawing's state (a map of ItemSelection keys) and the request's objects
     */
    void render(PoiItem poi, int catId, StringBuffer svg, MapProjection projection, ObjectList info);
}
