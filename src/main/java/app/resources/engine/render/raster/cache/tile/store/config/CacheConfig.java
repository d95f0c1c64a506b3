/*
 * Value holder returned by XmlReader.readFile; its fields are set once, and the layers array is
 * kept as given, not copied.
 */
package app.resources.engine.render.raster.cache.tile.store.config;

/**
 * A tile-cache configuration: the spatial reference system and the cached layers.
 */
public class CacheConfig {
    public final String srs;
    public final CacheLayer[] layers;

    public CacheConfig(String srs, CacheLayer[] layers) {
        this.srs = srs;
        this.layers = layers;
    }
}
