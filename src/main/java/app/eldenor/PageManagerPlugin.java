package app.eldenor;

import app.core.ServiceKeys;
import app.core.Session;
import app.util.log.Log;

import d.a.Plugin;
import d.a.PluginContext;
import web.server.Context;

public class PageManagerPlugin implements Plugin, Session.Listener {

	public void onStart(Session session) {
		Context serviceRegistry = (Context) session
				.get(ServiceKeys.SERVICE_REGISTRY);
		// The same manager is published under PageConstants.name and also stored in the session
		// under settings.
		PageManager manager = createManager(session, serviceRegistry);
		serviceRegistry.put(PageConstants.name, manager);
		session.put(PageConstants.settings, manager);
	}

	/**
	 * Overriding this supplies a different PageManager for every registered session.
	 */
	public PageManager createManager(Session session,
			Context services) {
		return new RoutePageManager(session);
	}

	public void onInit(PluginContext context) {
		long startTimer = System.currentTimeMillis();

		Session session = (Session) context.getRegistry().get(ServiceKeys.SESSION);

		// Only the listener is added here. The manager is built later in onStart, so the timing
		// below leaves out loading the pages.
		session.addListener(this);

		if (Log.getInstance().isEnabled()) {
			long endTimer = System.currentTimeMillis();
			Log.getInstance().log("routes manager init in : " + (endTimer - startTimer) + " ms", 2);
		}
	}
}
