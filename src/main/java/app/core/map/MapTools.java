/*
 * Sets up the session's map and points map views at tours. install derives the extent and zoom
 * levels, from the carto file when the data directory has one and from the located POIs otherwise.
 * It then registers one layer group, whose renderer doubles as tile, label and icon cache, and a
 * base TileView. storeTour later gives a view a tour's POI as its source when the tour's layer
 * matches a requested type code.
 */
package app.core.map;

import app.core.AppEnvironment;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.platform.content.item.geo.Bounds;
import app.core.platform.content.item.geo.config.MapConfig;
import app.core.platform.resource.map.draw.factory.LayerFactory;
import app.core.platform.resources.map.layer.render.LayerRenderer;
import app.core.platform.resources.map.position.DefaultPosition;
import app.core.platform.util.MapConfigKeys;
import app.core.render.map.zoom.ZoomLevel;
import app.core.server.Config;
import app.core.server.item.layer.ItemLookup;
import app.core.server.item.layer.MapLayers;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.result.ResultSet;
import app.resources.engine.io.xml.ConfigParser;
import app.resources.engine.render.raster.cache.tile.store.config.CacheConfig;
import app.resources.engine.render.raster.cache.tile.store.config.CacheLevel;
import app.ui.map.TileView;
import carto.config.binding.CartoConfReader;
import platform.core.assets.Repository;
import platform.core.ui.map.Layer;
import platform.core.ui.map.cluster.Clusterer;
import platform.core.ui.map.items.MapItem;
import platform.core.ui.map.layer.route.LayerGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import web.server.Context;

/**
 * Builds the map of the content and the views of its tours.
 */
public final class MapTools {

    /**
     * The content's tile-cache configuration, whose scales are the map's zoom levels.
     */
    public static final String CARTO_FILE = "cartoConf.xml";

    /**
     * The content's directory of map icons (Repository).
     */
    public static final String ICONS = "icons";

    /**
     * Layer of the content's POIs.
     */
    public static final String POI_LAYER = "pois";

    /**
     * Size of the base view's item array; below, only slots 0 and 1 are filled and the rest stay
     * null.
     */
    private static final int SLOTS = 16;

    private MapTools() {
    }

    /**
     * Puts the map of the session's content into the registry: its extent (MapConfigKeys.MAP_CONFIG),
     * zoom levels from finest to coarsest, the layers it shows, its renderer, and the base view of
     * the display's size (session parameters viewWidth, viewHeight) under MAIN_VIEW_ID and
     * DEFAULT_MAP_ID; and the map icons and clusterer into the session. Without a carto
     * configuration the map is the box of the POIs, at one zoom level that shows it whole.
     */
    public static void install(Context registry, Session session) throws TourException {
        String data = ((AppEnvironment) session.get(ServiceKeys.ENVIRONMENT)).getDataDirectory();
        // Display size in pixels, 320 by 480 by default. It sizes the base view and divides the
        // box in the fallback zoom level.
        int width = parameter(session, "viewWidth", 320);
        int height = parameter(session, "viewHeight", 480);
        Bounds extent = new Bounds();
        ZoomLevel[] levels;
        File carto = new File(data, CARTO_FILE);
        if (carto.isFile()) {
            CacheConfig config;
            try {
                // Parse and missing-file errors become a TourException that carries the cause.
                config = new CartoConfReader().readFile(data + File.separator, carto.getPath());
            } catch (ConfigParser.ParseException | FileNotFoundException e) {
                throw new TourException("cannot read " + carto, e);
            }
            // Only the first cache layer's levels are read, and each one becomes one zoom level.
            CacheLevel[] scales = config.layers[0].levels;
            levels = new ZoomLevel[scales.length];
            for (int i = 0; i < scales.length; i++) {
                CacheLevel scale = scales[i];
                // Each level's tile grid runs from its origin for tile size times tile count, e.g.
                // xMin 0 with 1000-unit tiles, 4 across, reaches 4000. The extent is the union
                // over all levels.
                extent.include(new Bounds((float) scale.xMin, (float) scale.yMin,
                        (float) (scale.xMin + scale.srsTileWidth * scale.nbTilesX),
                        (float) (scale.yMin + scale.srsTileHeight * scale.nbTilesY)));
                // Map units per pixel on each axis, as tile size in map units over tile size in
                // pixels, e.g. 1000 over 250 gives 4.
                levels[i] = new ZoomLevel(scale.srsTileWidth / scale.pixelTileWidth,
                        scale.srsTileHeight / scale.pixelTileHeight);
            }
            // Orders the levels by ascending getScale, so the last one, which the base view uses,
            // has the largest scale.
            Arrays.sort(levels, (a, b) -> Double.compare(a.getScale(), b.getScale()));
        } else {
            TourContext tours = session.getTourContext();
            // Only items with a location widen the box.
            ResultSet all = tours.query(tours.getLayers().createQuery());
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).hasLocation()) {
                    extent.include(all.get(i).getBounds());
                }
            }
            // One level that fits the box into the view, e.g. 6400 units across 320 pixels gives
            // 20 per pixel. Math.max keeps it at least 1, even when nothing was located and the
            // still-empty box has a negative span.
            levels = new ZoomLevel[] { new ZoomLevel(Math.max(1, (extent.getMaxX() - extent.getMinX()) / width),
                    Math.max(1, (extent.getMaxY() - extent.getMinY()) / height)) };
        }
        registry.put(MapConfigKeys.MAP_CONFIG,
                new MapConfig(extent.getMinX(), extent.getMinY(), extent.getMaxX(), extent.getMaxY()));
        // DefaultPosition receives the extent statically, before the base view's position is
        // created below.
        DefaultPosition.setExtent(extent);
        registry.put(ServiceKeys.ZOOM_LEVELS, levels);

        LayerGroup layers = new LayerGroup();
        layers.add(new Layer(POI_LAYER));
        registry.put(ServiceKeys.MAIN_LAYERS, layers);
        // One renderer over the layer group is stored under four keys, so tiles, labels and icons
        // all go through the same object.
        LayerRenderer renderer = new LayerRenderer(layers);
        registry.put(ServiceKeys.LAYER_RENDERER, renderer);
        registry.put(ServiceKeys.TILE_CACHE, renderer);
        registry.put(ServiceKeys.LABEL_CACHE, renderer);
        registry.put(ServiceKeys.ICON_CACHE, renderer);

        MapItem[] items = new MapItem[SLOTS];
        // Slot 0 draws the categories and slot 1 the labels of POI_LAYER, the layer added to the
        // group above.
        items[0] = new LayerFactory.CategoryLayer(POI_LAYER);
        items[1] = new LayerFactory.LabelLayer(POI_LAYER);
        // The base view starts at the last, largest-scale level. Because the one instance is
        // stored under both ids, a change made through either id shows under the other.
        TileView base = new TileView(new DefaultPosition(), levels[levels.length - 1], items, width, height, false);
        Map<String, TileView> views = new HashMap<>();
        views.put(ServiceKeys.MAIN_VIEW_ID, base);
        views.put(ServiceKeys.DEFAULT_MAP_ID, base);
        registry.put(ServiceKeys.VIEW_REGISTRY, views);
        registry.put(ServiceKeys.REQUEST_TIMES, Collections.synchronizedMap(new HashMap<>()));

        session.put(ServiceKeys.REPOSITORY, new Repository(new File(data, ICONS)));
        session.put(ServiceKeys.CLUSTERER, new Clusterer());
    }

    private static int parameter(Session session, String name, int otherwise) {
        String value = session.getParameter(name);
        // Null or empty gives the default; any other text that is not an integer throws
        // NumberFormatException out of install.
        return value == null || value.length() == 0 ? otherwise : Integer.parseInt(value);
    }

    /**
     * Makes the view a map of the tour: it is drawn for the tour's POI, whose steps its route items
     * show. An unknown id throws; one of a POI outside the layers of typeCodes leaves the view as it is.
     */
    public static void storeTour(String tourId, Session session, TileView view, ItemLookup lookup, Config config,
            int[] typeCodes) throws TourException {
        // When this throws, the view has not been touched.
        PoiItem tour = session.getTourContext().getPoi(tourId);
        MapLayers layer = lookup.getLayer(tour.getCode());
        // A layer that is not found ends the loop at once, and a layer with no types never
        // matches. Only the layer's first type is compared, so types {5, 8} match typeCodes {3, 5}
        // at index 1 but not {8}.
        for (int i = 0; layer != null && i < typeCodes.length; i++) {
            if (layer.getTypes().length != 0 && layer.getTypes()[0] == typeCodes[i]) {
                view.setSource(tour);
                return;
            }
        }
    }
}
