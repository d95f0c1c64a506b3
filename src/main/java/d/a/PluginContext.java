/*
 * The engine creates one instance and passes it to every plug-in, so services that earlier
 * plug-ins put are visible to later ones.
 */
package d.a;

import web.server.Context;

/**
 * What a starting plug-in is given: the player's registry.
 */
public class PluginContext {

    private final Context registry;

    public PluginContext(Context registry) {
        this.registry = registry;
    }

    public Context getRegistry() {
        return registry;
    }
}
