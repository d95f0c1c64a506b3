/*
 * Holds the session key under which the plug-in registry is kept.
 */
package app.core.plugin;

import app.core.Session;

public interface PluginKeys {

    Session.Key REGISTRY = new Session.Key();
}
