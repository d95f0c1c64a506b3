package core.app.model.map;

import app.core.util.KeyGenerator;

/**
 * Registry keys of the map services.
 */
public interface MapServiceKeys {

    /**
     * The map data cache (MapDataCache) the GL map renderer reads.
     */
    String DATA_CACHE = KeyGenerator.newKey();
}
