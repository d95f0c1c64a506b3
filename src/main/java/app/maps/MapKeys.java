package app.maps;

import app.core.Session;

/**
 * Session keys of the map.
 */
public interface MapKeys {

    /**
     * The MapHolder of the POIs pushed on the map.
     */
    Session.Key mapKey = new Session.Key();
}
