/*
 * Adds a slides value to Layer, replaced on each setSlides call; the layer is matched by name in a
 * LayerGroup like any other layer.
 */
package platform.core.ui.map.render.slides;

import platform.core.ui.map.Layer;

/**
 * A layer showing a slideshow over the map; null slides show none.
 */
public class SlideshowLayer extends Layer {

    private Object slides;

    public SlideshowLayer(String name) {
        super(name);
    }

    public void setSlides(Object slides) {
        this.slides = slides;
    }
}
