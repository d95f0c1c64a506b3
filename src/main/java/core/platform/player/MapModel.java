/*
 * Immutable holder of the map's key, name and configuration properties.
 */
package core.platform.player;

import java.util.Map;

/**
 * The player's map: the key and name its renderer opens, and its configuration properties
 * ("share.url", "firstMapViewWithBigScale", ...).
 */
public class MapModel {

    private final String mapKey;
    private final String mapName;
    private final Map<String, String> properties;

    public MapModel(String mapKey, String mapName, Map<String, String> properties) {
        this.mapKey = mapKey;
        this.mapName = mapName;
        // Keeps the caller's map itself, so later changes to it show through getProperty.
        this.properties = properties;
    }

    /**
     * Null when the property is not set.
     */
    public String getProperty(String name) {
        return properties.get(name);
    }

    public String getMapKey() {
        return mapKey;
    }

    public String getMapName() {
        return mapName;
    }
}
