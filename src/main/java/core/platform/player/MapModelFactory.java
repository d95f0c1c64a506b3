/*
 * Holds the two coordinate transformers a map model is built with.
 */
package core.platform.player;

import com.briravio.portal.geotransform.IGeoTransformer;
import com.briravio.portal.userlocator.gps.IGPSPositionGeoTransformer;

/**
 * Makes the player's map model.
 */
public class MapModelFactory {

    /**
     * The transformers of the map: GPS positions into map coordinates (mercator), and map
     * coordinates back into longitude and latitude (geo).
     */
    public static class MapModelBuilder {
        /**
         * Both public, unset fields, null until the caller assigns them.
         */
        public IGPSPositionGeoTransformer mercator;
        public IGeoTransformer geo;
    }
}
