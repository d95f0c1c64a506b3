/*
 * The abstract slot that the renderer draws through a Canvas. Subclasses such as RouteLayer's
 * items check their layer and then append SVG to the canvas. The constants are shared keys and
 * defaults for the drawing state and the cm.svg request.
 */
package platform.core.ui.map.items;

import app.core.data.tour.TourException;
import app.core.platform.resources.map.layer.render.LayerRenderer;

/**
 * A slot of a view's template: what the map renderer draws there, in the template's order.
 */
public abstract class MapItem {

    /**
     * Key of the numbering mode in the map of the drawing's state.
     */
    public static final Object NUMBERING_KEY = new Object();

    /**
     * Numbering mode of a map that shows no numbers.
     */
    public static final String DEFAULT_NUMBERING = "none";

    /**
     * Name of the cm.svg parameter giving the channel the view is drawn for.
     */
    public static final String CHANNEL_PARAM = "channel";

    public static final String DEFAULT_CHANNEL = "map";

    /**
     * Implementations append to canvas.svg instead of returning text; TourException comes from
     * tour lookups.
     */
    public abstract void draw(LayerRenderer.Canvas canvas) throws TourException;
}
