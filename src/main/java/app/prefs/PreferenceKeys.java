package app.prefs;

import app.core.Session;

/**
 * Session keys of the user's choices.
 */
public interface PreferenceKeys {

    /**
     * The POI that a list scrolls to (request parameter poiToScrollTo).
     */
    Session.Key poiToScrollToKey = new Session.Key();
}
