/*
 * Gives parts access to the one shared registry that EngineImpl builds and hands to plug-ins and
 * handlers.
 */
package core.platform.server.engine;

import web.server.Context;

/**
 * The running engine, as the player's parts see it.
 */
public interface MapEngine {

    Context getRegistry();
}
