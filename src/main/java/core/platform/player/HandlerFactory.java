/*
 * Holds the player's root path and builds its request engine from a request and a set of plug-ins.
 */
package core.platform.player;

import core.platform.server.Dispatcher;
import core.platform.server.RequestContext;
import core.platform.server.ServiceException;
import core.platform.server.engine.impl.EngineImpl;

import d.a.Plugin;

/**
 * Makes the player's engine over the files under its root path.
 */
public class HandlerFactory {

    private final String rootPath;

    public HandlerFactory(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getRootPath() {
        return rootPath;
    }

    public Dispatcher create(Dispatcher.Request request, Plugin[] plugins) throws ServiceException {
        // The request is cast to RequestContext, so any other Request implementation fails here;
        // rootPath is not used.
        return new EngineImpl((RequestContext) request, plugins);
    }
}
