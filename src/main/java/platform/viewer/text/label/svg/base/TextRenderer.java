/*
 * All drawing is handed to TextItem.appendLabel, which receives only the POI, the buffer and the
 * projection, so the label does not vary with the category or the request's info.
 */
package platform.viewer.text.label.svg.base;

import app.core.Session;
import app.core.platform.resources.map.item.TextItem;
import app.core.server.item.poi.PoiItem;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import platform.core.ui.map.MapProjection;
import platform.core.ui.map.cluster.Clusterer;
import platform.core.ui.map.render.PoiRenderer;

/**
 * Draws a POI as its title, under its location.
 */
public class TextRenderer implements PoiRenderer {

    public TextRenderer(String appName, Clusterer clusterer, Session session, ResourceProvider resources) {
    }

    @Override
    public void render(PoiItem poi, int catId, StringBuffer svg, MapProjection projection, ObjectList info) {
        TextItem.appendLabel(poi, svg, projection);
    }
}
