/*
 * onInit receives a PluginContext around the engine's registry, where a plug-in can publish its
 * services.
 */
package d.a;

/**
 * A part of the player that the engine starts once, in the order of the configuration, before
 * the session is ready.
 */
public interface Plugin {

    void onInit(PluginContext context);
}
