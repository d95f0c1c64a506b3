/*
 * Value holder for one cached layer, grouping its scale levels under a name; the levels array is
 * kept as passed in, and rootRepository is not resolved, unlike CacheLevel.root.
 */
package app.resources.engine.render.raster.cache.tile.store.config;

/**
 * A cached layer: its levels and the root directory as the configuration file writes it.
 */
public class CacheLayer {
    public final CacheLevel[] levels;
    public final String name;
    public final String rootRepository;

    public CacheLayer(CacheLevel[] levels, String name, String rootRepository) {
        this.levels = levels;
        this.name = name;
        this.rootRepository = rootRepository;
    }
}
