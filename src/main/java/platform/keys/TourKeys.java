package platform.keys;

import app.core.util.KeyGenerator;

/**
 * Keys of the tour views in the view registry.
 */
public interface TourKeys {

    /**
     * The view tours are drawn from.
     */
    String RENDER_TOUR = KeyGenerator.newKey();
}
