/*
 * Builds a configured EngineImpl for the handler tests. start turns each name and class pair into
 * an action mapping, assembles the plug-ins in a fixed order followed by any extra ones, and gives
 * the same list to the config and to the engine. Tests then dispatch URLs to the returned engine,
 * while lines collects the arguments of every drawLine call made through the recording pen.
 * copyContent gives a test an editable copy of the sample content to restart an engine on.
 */
package app.handler;

import app.base.PaprikaMapSupport;
import app.core.AppEnvironment;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.layer.PoiLayer;
import app.core.server.url.UrlBuilder;
import app.eldenor.PageManagerPlugin;
import app.init.PaprikaAppInitializer;
import app.poinumber.PoiNumberPlugin;
import app.text.Messages;
import app.web.page.PoiUrlProvider;

import c.a.drawing.DrawingConstants;
import c.a.drawing.PenDrawer;
import c.a.font.DisplaySettingsInitializer;
import c.a.o.i.b.ItemProvider;
import c.a.poi.PoiInitializer;

import core.platform.data.tours.setup.plugins.ToursPlugin;
import core.platform.server.RequestContext;
import core.platform.server.config.ActionMapping;
import core.platform.server.config.AppConfig;
import core.platform.server.engine.impl.EngineImpl;

import d.a.Plugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the engine on the sample content with the plug-ins of APlayerImpl that the map needs, in
 * its order: the player session (resource provider), the tours and their map, the POI search, the
 * map's session set-up, the page manager, the map pages and layers; the player's pen records the
 * lines it is asked to frame.
 */
public final class Engines {

    /**
     * Static and cleared on every start, so a test reads only the lines drawn since its own engine
     * started; each entry is Arrays.toString of one drawLine call's arguments.
     */
    public static final List<String> lines = new ArrayList<>();

    private Engines() {
    }

    /**
     * Copies the sample content package into the folder, as the launcher unpacks it.
     */
    public static void copyContent(Path root) throws IOException {
        try (Stream<Path> files = Files.walk(new File("stubs/content").toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Each walked path is made relative to the sample folder and re-rooted under root,
                // so the copy keeps the same layout.
                Path target = root.resolve(new File("stubs/content").toPath().relativize(file).toString());
                // Files.walk yields a directory before its contents, so each folder exists before
                // its files are copied; Files.copy without options fails if a target file already
                // exists, so root must not already hold the content.
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
    }

    /**
     * @param actions each action's name and handler class
     */
    public static EngineImpl start(Object[][] actions, Plugin... more) {
        // Runs on the sample content folder as it stands.
        return start(new File("stubs/content"), actions, more);
    }

    /**
     * @param content the content package's folder
     */
    public static EngineImpl start(File content, Object[][] actions, Plugin... more) {
        AppConfig config = new AppConfig();
        // Every list the config carries starts empty; only actions and later handlers are filled
        // here.
        config.urlMappings = new Vector<>();
        config.actions = new Vector<>();
        config.pages = new Vector<>();
        for (Object[] action : actions) {
            ActionMapping mapping = new ActionMapping();
            mapping.name = (String) action[0];
            // Only the handler class's name is kept in the mapping.
            mapping.className = ((Class<?>) action[1]).getName();
            config.actions.add(mapping);
        }
        // Reads the data directory from the session's environment, loads the map support from two
        // empty streams with assets-based URLs, switches the messages to French, and puts the
        // provider and a URL builder for the NC folder into the session under the resources and
        // URL-builder keys.
        Plugin playerSession = context -> {
            Session session = (Session) context.getRegistry().get(ServiceKeys.SESSION);
            String root = ((AppEnvironment) session.get(ServiceKeys.ENVIRONMENT)).getDataDirectory();
            PaprikaMapSupport provider = new PaprikaMapSupport() {
                @Override
                public PoiLayer createPoiLayer() {
                    return new PoiLayer();
                }
            };
            provider.load(new ByteArrayInputStream(new byte[0]), new ByteArrayInputStream(new byte[0]),
                    new UrlBuilder(UrlBuilder.ASSETS, null), null, root);
            Messages.setLocale(Locale.FRENCH);
            session.put(ServiceKeys.RESOURCES, provider);
            session.put(ServiceKeys.URL_BUILDER_KEY, new UrlBuilder(PoiUrlProvider.baseUrl + "/NC", new File(root, "NC")));
        };
        // The POI initializer, with createPoiCategory answering null for the session.
        Plugin poiSearch = new PoiInitializer() {
            @Override
            public ItemProvider createPoiCategory(Session session) {
                return null;
            }
        };
        // Cleared before the pen is registered, so a new engine starts with no recorded lines.
        lines.clear();
        // A dynamic proxy implementing PenDrawer is registered under the pen key; only drawLine
        // calls are recorded, and every method returns null.
        Plugin pen = context -> context.getRegistry().put(DrawingConstants.PEN_DRAWER, Proxy.newProxyInstance(
                PenDrawer.class.getClassLoader(), new Class<?>[] { PenDrawer.class }, (proxy, method, args) -> {
                    if (method.getName().equals("drawLine")) {
                        lines.add(Arrays.toString(args));
                    }
                    return null;
                }));
        // The plug-ins go in the order the class comment gives, and the extra ones always come
        // last.
        List<Plugin> all = new ArrayList<>(Arrays.asList(playerSession, new ToursPlugin(), poiSearch,
                new SessionSetupListener(), new PageManagerPlugin(), new PaprikaAppInitializer(),
                new DisplaySettingsInitializer(), pen, new PoiNumberPlugin()));
        all.addAll(Arrays.asList(more));
        // The same list serves as the config's handlers and as the engine's plug-ins.
        config.handlers = new Vector<>(all);
        // The content folder is passed as an absolute path, with the Robolectric application as
        // the context.
        RequestContext request = new RequestContext(content.getAbsolutePath(),
                RuntimeEnvironment.getApplication());
        request.config = config;
        return new EngineImpl(request, all.toArray(new Plugin[0]));
    }
}
