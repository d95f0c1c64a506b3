/*
 * Builds the player's registry and session once, then turns each URL passed to dispatch into a
 * handler call and a Response. The constructor merges the parameters from session.properties, then
 * the launch parameters, then the named URLs, with later sources overriding earlier keys. It
 * indexes actions by name and pages by path, then runs every plug-in's onInit, and only after that
 * starts the session. dispatch resolves an action name through the page table or from the path
 * itself, and fetches or lazily creates that action's handler. It records the request, and records
 * a shown page only for non-empty HTML answers.
 */
package core.platform.server.engine.impl;

import app.core.AppEnvironment;
import app.core.ClientConfig;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.platform.state.MapStates;
import app.core.server.Responder;
import app.core.server.sync.SuspendGuard;
import app.core.util.KeyGenerator;
import app.util.log.Log;
import app.web.ResponderFactory;
import app.web.state.PageState;
import app.web.template.PageTemplate;

import core.platform.server.Dispatcher;
import core.platform.server.RequestContext;
import core.platform.server.ServiceException;
import core.platform.server.config.ActionMapping;
import core.platform.server.config.PageMapping;
import core.platform.server.config.UrlMapping;
import core.platform.server.engine.MapEngine;

import d.a.Plugin;
import d.a.PluginContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import web.server.Context;
import web.server.http.HttpHandler;
import web.server.http.Response;

/**
 * The player's request engine. It builds the registry and the session (its parameters: those of
 * the content's session.properties, the launch parameters, the named URLs, which are also the
 * pages' templates; the client's configuration; the state of the page history), starts the plug-ins
 * in order, makes the session ready, then answers each URL with the handler of its action,
 * created once from the action's class name. An answer whose type no writer set is text for an
 * action named *.txt, SVG for *.svg, else HTML.
 */
public class EngineImpl implements Dispatcher, MapEngine {

    /**
     * Shared with the plug-ins through PluginContext and with each handler through init.
     */
    private final Context registry;
    /**
     * Writes dispatch's error answers; it is also published in the registry under RESPONDER_KEY.
     */
    private final Responder responder = new Responder();
    /**
     * Action mappings by name, filled only by the constructor; a repeated name keeps the last
     * mapping.
     */
    private final Map<String, ActionMapping> actions = new HashMap<>();
    /**
     * Maps a page path (with its leading slash) to an action name, the reverse direction of
     * PageMapping's fields.
     */
    private final Map<String, String> pages = new HashMap<>();
    /**
     * The handlers created so far, by action name; getHandler fills this lazily under its lock.
     */
    private final Map<String, HttpHandler> handlers = new HashMap<>();

    public EngineImpl(RequestContext request, Plugin[] plugins) {
        // getName keeps only the last path component, e.g. a rootPath of /sdcard/tours/rome names
        // the registry "rome".
        registry = new Context(new File(request.rootPath).getName());
        registry.put(ServiceKeys.RESPONDER_KEY, responder);
        registry.put(ServiceKeys.SUSPENDABLE, new SuspendGuard());
        registry.put(ResponderFactory.KEY, new ResponderFactory());
        registry.put(ServiceKeys.LOCALE, request.locale);

        // A missing or unreadable file gives an empty map, so the launch parameters and named URLs
        // then make up all the parameters.
        Map<String, String> parameters = readParameters(new File(request.rootPath, "session.properties"));
        parameters.putAll(request.params);
        Map<String, PageTemplate> templates = new HashMap<>();
        // Each named URL overrides any earlier parameter of the same name.
        for (Object mapping : request.config.urlMappings) {
            parameters.put(((UrlMapping) mapping).name, ((UrlMapping) mapping).url);
            templates.put(((UrlMapping) mapping).name, new PageTemplate(((UrlMapping) mapping).url));
        }
        registry.put(ServiceKeys.templatesKey, templates);
        // singletonMap is immutable, so the page-history state is the only entry this map can
        // hold.
        registry.put(ServiceKeys.stateMap, Collections.singletonMap(ServiceKeys.pageState, new PageState(registry)));
        Session session = new Session(KeyGenerator.newKey(), parameters, request.androidContext);
        session.put(ServiceKeys.SERVICE_REGISTRY, registry);
        session.put(ServiceKeys.ENVIRONMENT, new AppEnvironment(request.rootPath));
        // Created last, once the session already holds the registry and the environment.
        session.put(ServiceKeys.clientConfigKey, new ClientConfig(session));
        registry.put(ServiceKeys.SESSION, session);

        for (Object mapping : request.config.actions) {
            actions.put(((ActionMapping) mapping).name, (ActionMapping) mapping);
        }
        for (Object mapping : request.config.pages) {
            pages.put(((PageMapping) mapping).path, ((PageMapping) mapping).name);
        }

        PluginContext context = new PluginContext(registry);
        // Plug-ins run in array order, so each sees what earlier ones put in the registry; an
        // exception from one aborts construction.
        for (Plugin plugin : plugins) {
            plugin.onInit(context);
        }
        try {
            // A failed start becomes an unchecked ServiceException, so the caller never receives
            // an engine whose session did not start.
            session.start();
        } catch (Session.InitException e) {
            throw new ServiceException("the session could not start", e);
        }
    }

    @Override
    public Context getRegistry() {
        return registry;
    }

    /**
     * Never returns null: an unknown action or a handler's RuntimeException comes back as an error
     * response, not as an exception.
     */
    @Override
    public Response dispatch(String url) {
        if (url.startsWith(BASE_URL)) {
            url = url.substring(BASE_URL.length());
        }
        // A URL without "?" may start its query with "&", as goBack's "getHomePage&gb=1" does.
        int query = url.indexOf('?');
        if (query == -1) {
            query = url.indexOf('&');
        }
        // E.g. "map?z=3" gives path "map" and query "z=3"; "getHomePage&gb=1" gives path
        // "getHomePage" and query "gb=1".
        String path = query == -1 ? url : url.substring(0, query);
        // The lookup always adds a leading slash, so "map" and "/map" both find a page mapped at
        // "/map"; an unmapped path is used as the action name without its slash.
        String name = pages.get(path.startsWith("/") ? path : "/" + path);
        if (name == null) {
            name = path.startsWith("/") ? path.substring(1) : path;
        }
        // The whole URL, query included, minus a leading slash; this is what MapStates is given.
        String request = url.startsWith("/") ? url.substring(1) : url;

        Response resp = new Response();
        HttpHandler handler = getHandler(name);
        if (handler == null) {
            responder.writeError(resp, "unknown action: " + name);
            return resp;
        }
        // Recorded before the handler runs, so a request is noted even when the handler then
        // fails.
        MapStates.requested(registry, request);
        try {
            // No query gives an empty parameter map.
            handler.service(new web.server.http.Request(parseQuery(query == -1 ? "" : url.substring(query + 1))), resp);
        } catch (RuntimeException e) {
            Log.getInstance().error(e);
            resp = new Response();
            responder.writeError(resp, e.toString());
        }
        if (resp.getContentType() == null) {
            // E.g. action "route.svg" gets image/svg+xml, "notes.txt" text/plain and "map"
            // text/html.
            resp.setContentType(name.endsWith(".txt") ? "text/plain" : name.endsWith(".svg") ? "image/svg+xml" : "text/html");
        }
        // SVG, text, error and empty answers are never reported as shown.
        if (!resp.isError() && "text/html".equals(resp.getContentType()) && resp.getBody().length() != 0) {
            MapStates.shown(registry, request);
        }
        return resp;
    }

    /**
     * The session parameters of the content; none when it has no such file.
     */
    private static Map<String, String> readParameters(File file) {
        Map<String, String> parameters = new HashMap<>();
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            return parameters;
        }
        for (String name : properties.stringPropertyNames()) {
            parameters.put(name, properties.getProperty(name));
        }
        return parameters;
    }

    /**
     * Synchronized, so concurrent first requests for one action create and init a single handler.
     */
    private synchronized HttpHandler getHandler(String name) {
        HttpHandler handler = handlers.get(name);
        ActionMapping mapping = actions.get(name);
        // A cached handler is returned without consulting the mapping; a name with no mapping and
        // no cached handler gives null, which dispatch reports as an unknown action.
        if (handler == null && mapping != null) {
            try {
                // Needs a no-argument constructor that is accessible from here; an inaccessible
                // one fails with a ReflectiveOperationException.
                handler = (HttpHandler) Class.forName(mapping.className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                Log.getInstance().error(e);
                return null;
            }
            // init runs before the handler is cached, so no later request can get a handler that
            // has not been initialised.
            handler.init(registry, name, mapping);
            handlers.put(name, handler);
        }
        return handler;
    }

    /**
     * "a=1&b=x%20y" gives a=1 and b="x y", in order; a name without "=" gets "".
     */
    static Map<String, String> parseQuery(String query) {
        // LinkedHashMap keeps query order; a repeated name keeps its first position but takes its
        // last value.
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            // Skips the empty pieces left by "&&", by a trailing "&", or by splitting an empty
            // query.
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            // Splits at the first "=" only, so "q=a=b" gives q = "a=b".
            params.put(decode(eq == -1 ? pair : pair.substring(0, eq)), eq == -1 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    /**
     * A malformed escape such as "%zz" makes URLDecoder throw IllegalArgumentException, so the raw
     * text is kept; "+" decodes to a space.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
