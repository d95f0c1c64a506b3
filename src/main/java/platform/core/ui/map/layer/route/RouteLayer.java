/*
 * Provides a route layer and its two map items, which on every draw find the same tour through
 * route and its located steps through steps. PrimaryItem hands the steps to the first SVG_LAYER
 * renderer, which draws their icons. SecondaryItem writes one polyline through the steps. Both
 * draw only while canvas.shows their layer. Nothing is cached between draws, so each redraw
 * reflects the current tour.
 */
package platform.core.ui.map.layer.route;

import app.core.ServiceKeys;
import app.core.data.tour.TourException;
import app.core.platform.resources.map.layer.render.LayerRenderer;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.result.ResultSet;
import app.core.util.route.request.RouteRequest;
import app.poi.PoiKeys;
import app.resources.item.provider.ItemResolver;
import platform.core.ui.map.Layer;
import platform.core.ui.map.items.MapItem;
import platform.viewer.map.svg.LineRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer of a route: the tour the view is drawn for (its source), else the session's current
 * tour. Its primary items draw the tour's steps, its secondary items the line joining them.
 */
public class RouteLayer extends Layer {

    public RouteLayer(String name) {
        super(name);
    }

    /**
     * The tour shown: the view's source, else the session's current tour; null for none.
     */
    static PoiItem route(LayerRenderer.Canvas canvas) throws TourException {
        PoiItem route = (PoiItem) canvas.info.findInstance(PoiItem.class);
        String current = (String) canvas.getSession().get(PoiKeys.searchKey);
        // The view's own PoiItem comes first; without one, the tour id stored under searchKey is
        // looked up; with neither, the result is null.
        return route != null || current == null ? route : canvas.getTours().getPoi(current);
    }

    /**
     * The located steps of the tour, in order.
     */
    static List<PoiItem> steps(PoiItem route, LayerRenderer.Canvas canvas) {
        List<PoiItem> steps = new ArrayList<>();
        RouteRequest request = new RouteRequest(route.getId(), null, canvas.getTours());
        for (int i = 0; i < request.size(); i++) {
            // Steps without geometry are dropped while order is kept, so the icons and the line
            // use only located points.
            if (request.getItemAt(i).hasGeometry()) {
                steps.add(request.getItemAt(i));
            }
        }
        return steps;
    }

    /**
     * The steps' icons, by the route renderer (ServiceKeys.SVG_LAYER).
     */
    public static class PrimaryItem extends MapItem {

        /**
         * The name of the layer this item belongs to; the item draws nothing while that layer is
         * not shown.
         */
        private final String layer;

        public PrimaryItem(String layer) {
            this.layer = layer;
        }

        @Override
        public void draw(LayerRenderer.Canvas canvas) throws TourException {
            // The registry may hold no resolver under SVG_LAYER, in which case nothing is drawn.
            ItemResolver renderers = (ItemResolver) canvas.getService(ServiceKeys.SVG_LAYER);
            PoiItem route = route(canvas);
            if (canvas.shows(layer) && route != null && renderers != null) {
                // Only the resolver's first source draws; it receives the tour's code as the
                // category, the steps as a ResultSet, and the canvas's svg, projection and info
                // unchanged.
                renderers.sourceAt(0).renderDetails(route.getCode(), new ResultSet(steps(route, canvas)),
                        canvas.svg, canvas.projection, canvas.info);
            }
        }
    }

    /**
     * The line from step to step.
     */
    public static class SecondaryItem extends MapItem {

        private final String layer;

        public SecondaryItem(String layer) {
            this.layer = layer;
        }

        @Override
        public void draw(LayerRenderer.Canvas canvas) throws TourException {
            PoiItem route = route(canvas);
            // With no tour, the list is empty rather than null, so the size check below covers
            // that case too.
            List<PoiItem> steps = route == null ? new ArrayList<PoiItem>() : steps(route, canvas);
            // A line needs two points, so a tour with a single located step draws no polyline.
            if (!canvas.shows(layer) || steps.size() < 2) {
                return;
            }
            canvas.svg.append("<polyline points='");
            for (PoiItem step : steps) {
                // Each step's x and y are written whether or not they fall inside the view.
                LineRenderer.appendPoint(canvas.svg, canvas.projection, step.getGeometry().getX(),
                        step.getGeometry().getY());
            }
            // Removes the trailing space that appendPoint left after the last point; this relies
            // on at least two points having been written.
            canvas.svg.setLength(canvas.svg.length() - 1);
            // A fixed dark-red stroke, 3 pixels wide, with no fill.
            canvas.svg.append("' style='fill:none;stroke:#8B0000;stroke-width:3'/>");
        }
    }
}
