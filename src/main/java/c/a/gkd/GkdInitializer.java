/*
 * Publishes a GkdServiceProvider in the session's service registry: onInit only subscribes to the
 * session, and onStart later builds the provider from the active config and the registered tour
 * context.
 */
package c.a.gkd;

import app.core.ServiceKeys;
import app.core.Session;
import app.core.data.tour.TourContext;
import c.a.o.u.ThumbnailSource;

import d.a.Plugin;
import d.a.PluginContext;
import web.server.Context;

/**
 * Registers the GKD service provider
 *
 */
public class GkdInitializer implements Plugin, Session.Listener {
	
	@Override
	public void onStart(Session session) {
		long lastTime = System.currentTimeMillis();
		Context svcRegistry = (Context) session.get(ServiceKeys.SERVICE_REGISTRY);
		ThumbnailSource config = session.getConfig();
		// When a profile is selected, its config replaces the session's default config.
		if (session.getProfileId()!=null) {
			config = session.getProfiles().getProfile(session.getProfileId()).getConfig();
		}
		
		TourContext engine = (TourContext) svcRegistry.get(ServiceKeys.TOUR);
		// No view bounds are passed, and the provider ignores them anyway.
		svcRegistry.put("GKD_SERVICE_PROVIDER", 
				new GkdServiceProvider(
						config,
						null,
						engine));
		
		System.out.println("gkd lastInit in : "+ (System.currentTimeMillis() - lastTime) + " ms");
	}
			
	@Override
	public void onInit(PluginContext context) {
		long lastTime = System.currentTimeMillis();
		Context serviceRegistry = context.getRegistry();

		Session session = (Session) serviceRegistry.get(ServiceKeys.SESSION);
		session.addListener(this);
		System.out.println("gkd init in : "+ (System.currentTimeMillis() - lastTime) + " ms");
	}

}
