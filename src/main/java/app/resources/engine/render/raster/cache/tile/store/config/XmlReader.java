/*
 * Abstract base that concrete readers extend to turn a cache configuration file into a
 * CacheConfig, with static helpers that log binding problems at level 3.
 */
package app.resources.engine.render.raster.cache.tile.store.config;

import app.resources.engine.io.xml.ConfigParser;
import app.util.log.Log;
import java.io.FileNotFoundException;

/**
 * Base of the readers of a tile-cache configuration file.
 */
public abstract class XmlReader {

    /**
     * Both arguments are accepted but not kept here, so a subclass has to store any source or
     * validation flag itself.
     */
    public XmlReader(Object source, boolean validating) {
    }

    /**
     * Reads the configuration file fileName; relative cache directories in it are taken from baseDir.
     */
    public abstract CacheConfig readFile(String baseDir, String fileName)
            throws ConfigParser.ParseException, FileNotFoundException;

    public String getName() {
        // The fully qualified name of the concrete reader's class, usable as the argument of
        // reportBindingFailure.
        return getClass().getName();
    }

    public static void reportMissingBinding() {
        // Level 3 is above 2, so Log writes this as INFO.
        Log.getInstance().log("no XML binding for the tile-cache configuration", 3);
    }

    public static void reportBindingFailure(String readerName) {
        Log.getInstance().log("the XML binding of " + readerName + " failed", 3);
    }
}
