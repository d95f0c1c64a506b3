/*
 * Groups a view's settings and template into two nested objects built once by the constructor.
 * Centre and size stay fixed, while the zoom level and the fixed flag can change through
 * setZoomLevel, and the template's parameters are filled in after construction. The source is set
 * separately and starts null. A copy made from another view's getters shares its item array and
 * Position, since nothing here clones them.
 */
package app.ui.map;

import app.core.platform.resources.map.position.Position;
import app.core.render.map.zoom.ZoomLevel;
import platform.core.ui.map.items.MapItem;

import java.util.HashMap;
import java.util.Map;

/**
 * A view of the map: its settings (centre, zoom level, size of the display and whether that size is
 * fixed), its template (the items drawn there, in order, and the parameters they are drawn with)
 * and the object it is drawn for. Views are copied through the constructor from another view's
 * getters.
 */
public class TileView {

    private final Settings settings;
    private final Template template;
    /**
     * The only field of the view itself that can change; it starts null.
     */
    private Object source;

    public TileView(Position center, ZoomLevel zoomLevel, MapItem[] items, int width, int height, boolean fixed) {
        settings = new Settings(center, zoomLevel, width, height, fixed);
        template = new Template(items);
    }

    /**
     * A copy whose fourth value is not a width (the AR map gives its base's centre there, a tour
     * map its base's fixed flag): it has no width of its own.
     */
    public TileView(Position center, ZoomLevel zoomLevel, MapItem[] items, Object unsized, int height, boolean fixed) {
        // The unsized value is dropped and the width becomes 0, so getWidth on such a copy returns
        // 0 whatever its base's width was.
        this(center, zoomLevel, items, 0, height, fixed);
    }

    public Settings getSettings() {
        return settings;
    }

    public Template getTemplate() {
        return template;
    }

    /**
     * A parameter the template's items are drawn with.
     */
    public void setParameter(String name, String value) {
        // Writes straight into the template's unsynchronized HashMap; setting a name again
        // replaces its earlier value.
        template.parameters.put(name, value);
    }

    /**
     * What the view is drawn for (a tour for a tour map), handed to the renderers first; null for
     * none.
     */
    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public static class Settings {

        private final Position center;
        /**
         * Not final, unlike the centre and size, because setZoomLevel replaces it along with
         * fixed.
         */
        private ZoomLevel zoomLevel;
        private final int width;
        private final int height;
        private boolean fixed;

        /**
         * Package-private, so Settings objects are only built within app.ui.map, here by the
         * TileView constructor.
         */
        Settings(Position center, ZoomLevel zoomLevel, int width, int height, boolean fixed) {
            this.center = center;
            this.zoomLevel = zoomLevel;
            this.width = width;
            this.height = height;
            this.fixed = fixed;
        }

        public Position getCenter() {
            return center;
        }

        public ZoomLevel getZoomLevel() {
            return zoomLevel;
        }

        /**
         * Sets the zoom level, and whether the view keeps it.
         */
        public void setZoomLevel(ZoomLevel zoomLevel, boolean fixed) {
            // Both values are always set together; neither can be changed on its own.
            this.zoomLevel = zoomLevel;
            this.fixed = fixed;
        }

        /**
         * Width of the display, in pixels.
         */
        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Whether the view keeps its zoom level, whatever it shows.
         */
        public boolean isFixed() {
            return fixed;
        }
    }

    public static class Template {

        private final MapItem[] items;
        /**
         * Starts empty for every template; getParameter returns null for a name that was never
         * set.
         */
        private final Map<String, String> parameters = new HashMap<>();

        /**
         * The array is kept, not copied, so later changes made by the caller show through
         * getItems.
         */
        Template(MapItem[] items) {
            this.items = items;
        }

        /**
         * The items, null in the free slots; the array itself, not a copy.
         */
        public MapItem[] getItems() {
            return items;
        }

        public String getParameter(String name) {
            return parameters.get(name);
        }
    }
}
