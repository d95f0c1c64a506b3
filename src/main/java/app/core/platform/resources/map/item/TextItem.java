/*
 * Draws one POI's title as SVG text. draw looks the POI up by id through the canvas's tour context
 * and skips it when it is unknown or has no location. appendLabel then projects the location into
 * the view and writes the escaped title into the shared SVG buffer.
 */
package app.core.platform.resources.map.item;

import app.core.data.tour.TourException;
import app.core.platform.resources.map.layer.render.LayerRenderer;
import app.core.server.item.poi.PoiItem;
import platform.core.ui.map.MapProjection;
import platform.core.ui.map.items.MapItem;

/**
 * The label of one POI: its title, over its location.
 */
public class TextItem extends MapItem {

    /**
     * View parameter naming the POI that is selected (highlighted).
     */
    public static final String CONTENT_PARAM = "content";

    /**
     * View parameter naming the POI that shows its tooltip.
     */
    public static final String ROUTE_PARAM = "route";

    private final String poiId;

    public TextItem(String poiId) {
        this.poiId = poiId;
    }

    @Override
    public void draw(LayerRenderer.Canvas canvas) {
        try {
            // The catch below swallows TourException, so this item never makes
            // LayerRenderer.render fail.
            PoiItem poi = canvas.getTours().getPoi(poiId);
            // POIs without geometry are skipped here because appendLabel reads the geometry
            // without checking for null.
            if (poi.hasGeometry()) {
                appendLabel(poi, canvas.svg, canvas.projection);
            }
        } catch (TourException e) {
            // an unknown POI has no label
        }
    }

    /**
     * Writes the POI's title centred under its location when that lies in the view.
     */
    public static void appendLabel(PoiItem poi, StringBuffer svg, MapProjection projection) {
        float x = poi.getGeometry().getX();
        float y = poi.getGeometry().getY();
        // The coordinates are read before the title check, so any caller of appendLabel must pass
        // a POI that has geometry, even when it has no title.
        if (poi.getTitle() == null || !projection.contains(x, y)) {
            return;
        }
        // The label sits 20 pixels below the projected point, since SVG y grows downward; a point
        // projected to (100.4, 50.6) puts the text at x='100' y='71'.
        double[] point = projection.project(x, y);
        svg.append("<text x='").append(Math.round(point[0])).append("' y='").append(Math.round(point[1]) + 20)
                .append("' text-anchor='middle' font-size='10'>").append(escape(poi.getTitle())).append("</text>");
    }

    /**
     * The ampersand is replaced first so that the entities added by the later replacements are not
     * escaped again; A<B & 'C' becomes A&lt;B &amp; &apos;C&apos;.
     */
    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
    }
}
