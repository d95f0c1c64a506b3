package core.app.model.data.map.storage.cache;

/**
 * Stand-in for the GL map library's cache of map data, which only its native renderer reads.
 */
public class MapDataCache {
}
