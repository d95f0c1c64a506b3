/*
 * Immutable record of one scale level: where its tiles are stored, how tile files are named and
 * typed, and the geometry of its tile grid in SRS units and in pixels. The constructor only copies
 * its twenty-one arguments, in the order the fields are declared, and checks none of them.
 */
package app.resources.engine.render.raster.cache.tile.store.config;

import app.resources.engine.render.raster.geom.Point2D;

/**
 * One scale level of a cached layer: where its tiles lie, their format, the scale range it serves
 * (SRS units per pixel) and its tile grid.
 */
public class CacheLevel {
    public final String name;
    /**
     * Each level keeps its own srs; nothing here compares it with the srs of the CacheConfig.
     */
    public final String srs;
    /** The layer's root directory, resolved against the base directory. */
    public final String root;
    /** The layer's root directory as the configuration file writes it. */
    public final String rootRepository;
    public final String relativeRepository;
    public final String mimeType;
    public final String extension;
    public final String namingScheme;
    public final boolean mustRead;
    public final double xMin;
    public final double yMin;
    public final double srsTileWidth;
    public final double srsTileHeight;
    /**
     * Point2D, so each scale bound has separate x and y values, both in SRS units per pixel.
     */
    public final Point2D minScale;
    public final Point2D maxScale;
    /**
     * The constructor does not relate the tile counts to width and height or to the tile sizes, so
     * whoever builds a level must pass values that agree.
     */
    public final int nbTilesX;
    public final int nbTilesY;
    public final int pixelTileWidth;
    public final int pixelTileHeight;
    public final int width;
    public final int height;

    public CacheLevel(String name, String srs, String root, String rootRepository, String relativeRepository,
            String mimeType, String extension, String namingScheme, boolean mustRead, double xMin, double yMin,
            double srsTileWidth, double srsTileHeight, Point2D minScale, Point2D maxScale, int nbTilesX,
            int nbTilesY, int pixelTileWidth, int pixelTileHeight, int width, int height) {
        this.name = name;
        this.srs = srs;
        this.root = root;
        this.rootRepository = rootRepository;
        this.relativeRepository = relativeRepository;
        this.mimeType = mimeType;
        this.extension = extension;
        this.namingScheme = namingScheme;
        this.mustRead = mustRead;
        this.xMin = xMin;
        this.yMin = yMin;
        this.srsTileWidth = srsTileWidth;
        this.srsTileHeight = srsTileHeight;
        this.minScale = minScale;
        this.maxScale = maxScale;
        this.nbTilesX = nbTilesX;
        this.nbTilesY = nbTilesY;
        this.pixelTileWidth = pixelTileWidth;
        this.pixelTileHeight = pixelTileHeight;
        this.width = width;
        this.height = height;
    }
}
