/*
 * Registers in the session a factory that builds the PoiFinder a started tour uses.
 */
package core.platform.data.tours.setup.plugins;

import app.core.ServiceKeys;
import app.core.Session;
import app.poifinder.DefaultPoiFinder;
import app.poifinder.PoiFinderFactory;
import app.poifinder.PoiFinderKeys;

import d.a.Plugin;
import d.a.PluginContext;

/**
 * Sets the tours' pushes up: the factory of the PoiFinder that a started tour runs
 * (PoiSearchHandler), which pushes its POIs as the user comes near them.
 */
public class ToursSetupPlugin implements Plugin {

    @Override
    public void onInit(PluginContext context) {
        final Session session = (Session) context.getRegistry().get(ServiceKeys.SESSION);
        // Of its ten arguments the factory keeps only interval, maxDistanceToSnap, urlToShow and
        // delay, and every finder it makes uses the session captured here at init.
        PoiFinderFactory factory = (env, options, config, interval, androidContext, maxDistanceToSnap, urlToShow, i18n, delay, tracker)
                -> new DefaultPoiFinder(session, interval, maxDistanceToSnap, urlToShow, delay);
        session.put(PoiFinderKeys.factoryKey, factory);
    }
}
