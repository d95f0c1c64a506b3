package c.a.font;

import c.a.o.ServiceKeys;
import c.a.o.Session;
import c.a.v.d0.Logger;

import d.a.Plugin;
import d.a.PluginContext;
import d.a.ServiceRegistry;

public class FontManagerInitializer implements Plugin, Session.SessionListener 
{
	
	@Override
	public void onInit(PluginContext context) 
	{
		// Timing covers creating and registering the font manager.
		long lastTime = System.currentTimeMillis();
		
		ServiceRegistry serviceRegistry = context.getRegistry();
		
		//register font_manager
		context.getRegistry().register(FontConstants.FONT_SERVICE_KEY, 
				createFontManager(serviceRegistry));
		((Session)serviceRegistry.get(ServiceKeys.SESSION)).addSessionListener(this);
		if (Logger.getInstance().isEnabled()) {
			Logger.getInstance().log("font manager init in : "+ (System.currentTimeMillis() - lastTime) + " ms", 2);
		}
	}

	/**
	 * Creates the font manager; subclasses provide it
	 * @param serviceRegistry the service registry
	 */
	public DisplaySettings createFontManager(ServiceRegistry serviceRegistry) {
		// Throws NullPointerException, so onInit fails unless a subclass overrides this.
		throw null;
	}

	@Override
	public void onStart(Session session) {
		// nothing to do
	}
	
}
