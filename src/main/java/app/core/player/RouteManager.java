/*
 * Implements a plug-in whose onInit leaves the plug-in context untouched, serving as the hook for
 * a player's own services.
 */
package app.core.player;

import d.a.Plugin;
import d.a.PluginContext;

/**
 * The first plug-in of the player, where a player adds services of its own before the tour
 * plug-ins start; the routes themselves are set up by those.
 */
public class RouteManager implements Plugin {

    @Override
    public void onInit(PluginContext context) {
    }
}
