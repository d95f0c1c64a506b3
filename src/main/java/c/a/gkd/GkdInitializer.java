package c.a.gkd;

import c.a.o.ServiceKeys;
import c.a.o.Session;
import c.a.o.i.b.TourContext;
import c.a.o.u.ThumbnailSource;

import d.a.Plugin;
import d.a.PluginContext;
import d.a.ServiceRegistry;

/**
 * Registers the GKD service provider
 *
 */
public class GkdInitializer implements Plugin, Session.SessionListener {
	
	@Override
	public void onStart(Session context) {
		long lastTime = System.currentTimeMillis();
		ServiceRegistry svcRegistry = (ServiceRegistry) context.getAttribute((ServiceKeys.REGISTRY));
		ThumbnailSource config = context.getConfig();
		// When a profile is selected, its config replaces the session config.
		if (context.getProfileId()!=null) {
			config = context.getProfiles().getProfile(context.getProfileId()).getConfig();
		}
		
		TourContext engine = (TourContext) svcRegistry.get(ServiceKeys.TOUR);
		// Registered under a literal key, so lookups must use the same string. The view bounds are
		// passed as null.
		svcRegistry.register("GKD_SERVICE_PROVIDER", 
				new GkdServiceProvider(
						config,
						null,
						engine));
		
		System.out.println("gkd lastInit in : "+ (System.currentTimeMillis() - lastTime) + " ms");
	}
			
	@Override
	public void onInit(PluginContext context) {
		long lastTime = System.currentTimeMillis();
		ServiceRegistry serviceRegistry = context.getRegistry();

		Session session = (Session) serviceRegistry.get(ServiceKeys.SESSION);
		// onStart, which builds and registers the provider, is reached through this listener.
		session.addSessionListener(this);
		System.out.println("gkd init in : "+ (System.currentTimeMillis() - lastTime) + " ms");
	}

}
