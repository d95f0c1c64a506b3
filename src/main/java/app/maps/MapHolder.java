/*
 * Exposes one map keyed by POI id that callers read and write in place.
 */
package app.maps;

import java.util.Map;

/**
 * Holds the extra parameters of the pages, by POI id.
 */
public interface MapHolder {

    Map getMap();
}
