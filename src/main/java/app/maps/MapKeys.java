package app.maps;

import app.core.ServiceKeys;

/**
 * Session keys of the map.
 */
public interface MapKeys {

    /**
     * The MapHolder of the POIs pushed (and seen): the session's PoiFilters.
     */
    String mapKey = ServiceKeys.LOOKUP_STORE;
}
