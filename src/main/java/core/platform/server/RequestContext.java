/*
 * Mutable holder of what the engine is started with: launch parameters, locale, configuration,
 * root path and Android context.
 */
package core.platform.server;

import core.platform.server.config.AppConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the player starts its engine from: the configuration, the launch parameters, the content
 * language, the root of its files and its Android context.
 */
public class RequestContext implements Dispatcher.Request {

    /**
     * Null until the caller assigns it.
     */
    public AppConfig config;
    /**
     * Starts empty; callers fill it before the engine is made.
     */
    public final Map<String, String> params = new HashMap<>();
    /**
     * The default locale at construction time, unless it is replaced.
     */
    public Locale locale = Locale.getDefault();
    public final String rootPath;
    public final android.content.Context androidContext;

    public RequestContext(String rootPath, android.content.Context androidContext) {
        this.rootPath = rootPath;
        this.androidContext = androidContext;
    }
}
