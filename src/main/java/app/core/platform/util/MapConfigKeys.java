/*
 * Declares the registry key of the map configuration, created once when the interface is
 * initialized.
 */
package app.core.platform.util;

import app.core.util.KeyGenerator;

/**
 * Registry key of the MapConfig.
 */
public interface MapConfigKeys {

    String MAP_CONFIG = KeyGenerator.newKey();
}
