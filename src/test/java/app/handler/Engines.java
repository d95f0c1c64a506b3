package app.handler;

import app.core.ServiceKeys;
import app.core.Session;
import app.core.data.tour.TourException;
import app.core.map.MapTools;

import core.platform.data.tours.setup.plugins.ToursPlugin;
import core.platform.server.RequestContext;
import core.platform.server.config.ActionMapping;
import core.platform.server.config.AppConfig;
import core.platform.server.engine.impl.EngineImpl;

import d.a.Plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the engine on the sample content the way APlayerImpl configures it: the tours (and their
 * map), then the given plug-ins; each action "name" is served by its class.
 */
final class Engines {

    private Engines() {
    }

    static EngineImpl start(Object[][] actions, Plugin... plugins) {
        AppConfig config = new AppConfig();
        config.urlMappings = new Vector<>();
        config.actions = new Vector<>();
        config.pages = new Vector<>();
        for (Object[] action : actions) {
            ActionMapping mapping = new ActionMapping();
            mapping.name = (String) action[0];
            mapping.className = ((Class<?>) action[1]).getName();
            config.actions.add(mapping);
        }
        List<Plugin> all = new ArrayList<>();
        all.add(new ToursPlugin());
        all.add(context -> {
            try {
                MapTools.install(context.getRegistry(), (Session) context.getRegistry().get(ServiceKeys.SESSION));
            } catch (TourException e) {
                throw new IllegalStateException(e);
            }
        });
        all.addAll(Arrays.asList(plugins));
        config.handlers = new Vector<>(all);
        RequestContext request = new RequestContext(new File("stubs/content").getAbsolutePath(),
                RuntimeEnvironment.getApplication());
        request.config = config;
        return new EngineImpl(request, all.toArray(new Plugin[0]));
    }
}
