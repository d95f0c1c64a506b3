/*
 * Keeps the pushed POIs in a synchronized map. getMap returns that live map itself, so a caller
 * iterating it must synchronize on it.
 */
package app.core.filter;

import app.maps.MapHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The POIs pushed to the user (reached on site) during the session, by id.
 */
public class PoiFilters implements MapHolder {

    private final Map<String, Object> pushed = Collections.synchronizedMap(new HashMap<String, Object>());

    public Map<String, Object> getMap() {
        return pushed;
    }
}
