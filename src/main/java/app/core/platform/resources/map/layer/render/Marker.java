/*
 * Wraps runs of template items in SVG g elements. Begin opens a group whose id is its name, and
 * End writes a bare closing tag, so it closes the innermost open group. Pairs therefore nest by
 * template order, not by name.
 */
package app.core.platform.resources.map.layer.render;

import platform.core.ui.map.items.MapItem;

/**
 * Marks a part of the drawing: the items between a Begin and an End of the same name form one
 * group of that id.
 */
public final class Marker {

    private Marker() {
    }

    public static class Begin extends MapItem {

        private final String name;

        public Begin(String name) {
            this.name = name;
        }

        @Override
        public void draw(LayerRenderer.Canvas canvas) {
            canvas.svg.append("<g id='").append(name).append("'>");
        }
    }

    public static class End extends MapItem {

        public End(String name) {
        }

        @Override
        public void draw(LayerRenderer.Canvas canvas) {
            canvas.svg.append("</g>");
        }
    }
}
