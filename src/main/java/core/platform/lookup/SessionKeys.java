/*
 * Names of session entries for the player's POI lookup store and its vibration setting.
 */
package core.platform.lookup;

import app.core.ServiceKeys;
import app.core.util.KeyGenerator;

/**
 * Session keys of the player: the pushed and seen POIs (the PoiFilters that SessionSetupListener
 * puts under ServiceKeys.LOOKUP_STORE) and the alert's vibration.
 */
public interface SessionKeys {

    /**
     * The same string as LOOKUP_STORE, so both names reach one entry.
     */
    String POI_LOOKUP = ServiceKeys.LOOKUP_STORE;
    /**
     * A fresh key from KeyGenerator, separate from the other service keys.
     */
    String VIBRATION = KeyGenerator.newKey();
}
