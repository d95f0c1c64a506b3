/*
 * Two map items that draw the located POIs of one named layer onto a canvas. One renders each
 * POI's category graphics through a renderer chosen per POI, and the other adds each POI's title
 * label. Neither draws anything when the canvas does not show its layer.
 */
package app.core.platform.resource.map.draw.factory;

import app.core.ServiceKeys;
import app.core.data.tour.TourException;
import app.core.platform.resources.map.item.TextItem;
import app.core.platform.resources.map.layer.render.LayerRenderer;
import app.core.server.item.poi.PoiItem;
import app.resources.item.provider.ItemResolver;
import platform.core.ui.map.items.MapItem;
import platform.core.ui.map.render.PoiRenderer;

/**
 * The template items drawing the POIs of a layer of the map.
 */
public final class LayerFactory {

    private LayerFactory() {
    }

    /**
     * Each located POI with the renderer its geometry asks for (ServiceKeys.SVG_LAYER), as its
     * category.
     */
    public static class CategoryLayer extends MapItem {

        private final String layer;

        public CategoryLayer(String layer) {
            this.layer = layer;
        }

        @Override
        public void draw(LayerRenderer.Canvas canvas) throws TourException {
            ItemResolver renderers = (ItemResolver) canvas.getService(ServiceKeys.SVG_LAYER);
            // Without the resolver service there are no renderers to pick, so the item draws
            // nothing.
            if (!canvas.shows(layer) || renderers == null) {
                return;
            }
            for (PoiItem poi : canvas.getLocatedPois()) {
                PoiRenderer renderer = renderers.resolveProvider(poi);
                // A POI for which no renderer resolves is skipped, and the rest of the layer is
                // still drawn.
                if (renderer != null) {
                    // The POI's layer code is passed along with the canvas's SVG target,
                    // projection and info.
                    renderer.render(poi, poi.getCode(), canvas.svg, canvas.projection, canvas.info);
                }
            }
        }
    }

    /**
     * The title of each located POI.
     */
    public static class LabelLayer extends MapItem {

        private final String layer;

        public LabelLayer(String layer) {
            this.layer = layer;
        }

        @Override
        public void draw(LayerRenderer.Canvas canvas) throws TourException {
            if (!canvas.shows(layer)) {
                return;
            }
            for (PoiItem poi : canvas.getLocatedPois()) {
                // Every located POI gets a label, with no renderer lookup.
                TextItem.appendLabel(poi, canvas.svg, canvas.projection);
            }
        }
    }
}
