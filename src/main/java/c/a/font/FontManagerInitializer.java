/*
 * Plugin that, on init, builds a font manager through createFontManager, publishes it in the
 * plugin registry under FONT_SERVICE_KEY and subscribes to session start, which it ignores.
 */
package c.a.font;

import app.core.ServiceKeys;
import app.core.Session;
import app.util.log.Log;

import d.a.Plugin;
import d.a.PluginContext;
import web.server.Context;

public class FontManagerInitializer implements Plugin, Session.Listener 
{
	
	@Override
	public void onInit(PluginContext context) 
	{
		long lastTime = System.currentTimeMillis();
		
		Context serviceRegistry = context.getRegistry();
		
		//register font_manager
		serviceRegistry.put(FontConstants.FONT_SERVICE_KEY, 
				createFontManager(serviceRegistry));
		((Session)serviceRegistry.get(ServiceKeys.SESSION)).addListener(this);
		if (Log.getInstance().isEnabled()) {
			Log.getInstance().log("font manager init in : "+ (System.currentTimeMillis() - lastTime) + " ms", 2);
		}
	}

	/**
	 * Creates the font manager; subclasses provide it
	 * @param serviceRegistry the service registry
	 */
	public DisplaySettings createFontManager(Context serviceRegistry) {
		// The base version throws a NullPointerException, so onInit fails unless a subclass
		// overrides this.
		throw null;
	}

	@Override
	public void onStart(Session session) {
		// nothing to do
	}
	
}
