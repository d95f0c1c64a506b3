package app.poifinder;

import app.core.AppEnvironment;
import app.core.tracking.Tracker;

import java.util.Map;

/**
 * Makes the PoiFinder of a session, when the session has one (PoiFinderKeys.factoryKey).
 */
public interface PoiFinderFactory {

    /**
     * @param urlToShow the URL that shows a POI, "#ID" standing for its id
     */
    PoiFinder create(AppEnvironment env, Object options, PoiFinder.Config config, int searchIntervalMs,
            Object androidContext, float maxDistanceToSnap, String urlToShow, Map i18n, int delay, Tracker tracker);
}
