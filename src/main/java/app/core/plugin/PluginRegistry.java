package app.core.plugin;

/**
 * The plug-ins of a session (PluginKeys.REGISTRY), handed to the map renderers.
 */
public class PluginRegistry {
}
