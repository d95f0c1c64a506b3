/*
 * Draws every POI of its source, located or not. For each one it asks the SVG_LAYER resolver for a
 * route renderer and has it render the detail onto the canvas.
 */
package app.core.platform.resource.map.layer;

import app.core.ServiceKeys;
import app.core.platform.content.source.PoiSource;
import app.core.platform.resources.map.layer.render.LayerRenderer;
import app.resources.item.provider.ItemResolver;
import app.tour.result.ResultIterator;
import app.core.tour.model.PoiDetails;
import platform.core.ui.map.items.MapItem;

/**
 * The POIs of a source, each drawn by the route renderer it belongs to (ServiceKeys.SVG_LAYER).
 */
public class ServiceLayer extends MapItem {

    private final PoiSource source;

    public ServiceLayer(PoiSource source) {
        this.source = source;
    }

    public PoiSource getSource() {
        return source;
    }

    @Override
    public void draw(LayerRenderer.Canvas canvas) {
        ItemResolver renderers = (ItemResolver) canvas.getService(ServiceKeys.SVG_LAYER);
        // A missing resolver stops the loop before the first POI, so nothing is drawn, though the
        // iterator is still requested.
        for (ResultIterator it = source.iterator(); renderers != null && it.hasNext();) {
            PoiDetails poi = it.next();
            renderers.resolveSource(poi).renderDetail(poi, canvas.svg, canvas.projection, canvas.info);
        }
    }
}
