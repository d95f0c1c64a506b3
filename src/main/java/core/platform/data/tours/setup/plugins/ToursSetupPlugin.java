package core.platform.data.tours.setup.plugins;

import d.a.Plugin;
import d.a.PluginContext;

/**
 * The plug-in after the tour plug-ins, where a player adds the tour services of its own.
 */
public class ToursSetupPlugin implements Plugin {

    @Override
    public void onInit(PluginContext context) {
    }
}
