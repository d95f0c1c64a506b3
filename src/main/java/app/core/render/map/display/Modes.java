/*
 * Names the displayMode request parameter and its two values, zoom and layer, as string constants.
 */
package app.core.render.map.display;

/**
 * The display modes a POI page may be asked in, and the request parameter that asks.
 */
public interface Modes {

    String DISPLAY_MODE_KEY = "displayMode";

    String MODE_ZOOM = "zoom";

    String MODE_LAYER = "layer";
}
