/*
 * Turns a template's list of map items into one SVG document. render builds a Canvas holding three
 * things: the projection from the view settings, an object list that starts with a state map of
 * the selected and tooltip POI ids followed by the request objects, and one shared SVG buffer. It
 * writes the root element, lets each item append its markup in template order, then closes the
 * root. Items reach the session, its tour context and its services only through the Canvas, and a
 * TourException from any item aborts the drawing as a ResourceException.
 */
package app.core.platform.resources.map.layer.render;

import app.core.ServiceKeys;
import app.core.Session;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.platform.resources.map.MapImage;
import app.core.platform.resources.map.item.TextItem;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.result.ResultSet;
import app.resources.ObjectArray;
import app.resources.ObjectList;
import app.resources.ResourceException;
import app.ui.map.TileView;
import platform.core.ui.map.MapProjection;
import platform.core.ui.map.items.ItemSelection;
import platform.core.ui.map.items.MapItem;
import platform.core.ui.map.layer.route.LayerGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import web.server.Context;

/**
 * Draws a view of the map as an SVG document: each item of the view's template in turn, projected
 * with the given settings, for the objects of the request.
 */
public class LayerRenderer {

    /**
     * Fixed at construction and shared by every drawing this renderer makes; Canvas.shows queries
     * it.
     */
    private final LayerGroup layers;

    /**
     * @param layers the layers the map shows
     */
    public LayerRenderer(LayerGroup layers) {
        this.layers = layers;
    }

    /**
     * The template's CONTENT_PARAM is the selected POI, its ROUTE_PARAM the POI showing its tooltip.
     * A POI that cannot be read fails the drawing.
     */
    public MapImage render(TileView.Template template, TileView.Settings settings, ObjectList context)
            throws ResourceException {
        // The state map is the first object of canvas.info, ahead of the request objects; HashMap
        // accepts null values, so whatever getParameter returns is stored as it is.
        Map<Object, String> state = new HashMap<>();
        state.put(ItemSelection.SELECTED_ID, template.getParameter(TextItem.CONTENT_PARAM));
        state.put(ItemSelection.TOOLTIP_ID, template.getParameter(TextItem.ROUTE_PARAM));
        // The projection and the svg width and height attributes come from the same settings, so
        // the projection's pixel space matches the document size.
        Canvas canvas = new Canvas(new MapProjection(settings.getCenter(), settings.getZoomLevel(),
                settings.getWidth(), settings.getHeight()), new ObjectArray(new Object[] { state }, context), layers);
        canvas.svg.append("<svg xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'"
                + " xmlns:cam='urn:map:cam' width='").append(settings.getWidth()).append("' height='")
                .append(settings.getHeight()).append("'>");
        try {
            // Items draw strictly in template order, so later items paint over earlier ones and
            // Marker Begin/End pairs must appear in matching order; null entries are skipped.
            for (MapItem item : template.getItems()) {
                if (item != null) {
                    item.draw(canvas);
                }
            }
        } catch (TourException e) {
            // The partly written buffer is dropped; the caller receives only code 0 and the tour
            // error's message.
            throw new ResourceException(0, e.getMessage());
        }
        // This line is reached only when no item threw, so a returned image always has its closing
        // tag.
        canvas.svg.append("</svg>");
        return new MapImage(canvas.svg.toString());
    }

    /**
     * What the items of one drawing draw into and with.
     */
    public static class Canvas {

        /**
         * One buffer per drawing, appended to by every item in turn; StringBuffer's methods are
         * synchronized.
         */
        public final StringBuffer svg = new StringBuffer();
        public final MapProjection projection;
        /**
         * The state of the drawing (a map of ItemSelection keys), then the objects of the request.
         */
        public final ObjectList info;
        /**
         * Kept private; items can only ask about layers through shows.
         */
        private final LayerGroup layers;

        Canvas(MapProjection projection, ObjectList info, LayerGroup layers) {
            this.projection = projection;
            this.info = info;
            this.layers = layers;
        }

        /**
         * Whether the map shows the layer of that name.
         */
        public boolean shows(String layer) {
            return layers.contains(layer);
        }

        public Session getSession() {
            // The session is looked up among the request objects on every call and never cached,
            // so getService and getTours repeat this lookup.
            return (Session) info.findInstance(Session.class);
        }

        /**
         * A service of the registry.
         */
        public Object getService(Object key) {
            // The session keeps the service registry as a Context under
            // ServiceKeys.SERVICE_REGISTRY, and the key is then looked up in that Context.
            return ((Context) getSession().get(ServiceKeys.SERVICE_REGISTRY)).get(key);
        }

        public TourContext getTours() {
            return getSession().getTourContext();
        }

        /**
         * The POIs of the content that have a location, in content order.
         */
        public List<PoiItem> getLocatedPois() throws TourException {
            TourContext tours = getTours();
            // Runs a query made by createQuery with no arguments and keeps the entries that report
            // a location. Each kept entry is loaded again as a full PoiItem by id, and a
            // TourException from that load ends the call.
            ResultSet all = tours.query(tours.getLayers().createQuery());
            List<PoiItem> pois = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).hasLocation()) {
                    pois.add(tours.getPoi(all.get(i).getId()));
                }
            }
            return pois;
        }
    }
}
