package app.eldenor;

import app.core.ServiceKeys;
import app.core.Session;
import app.tools.trace.Trace;

import platform.plugin.Plugin;
import platform.plugin.PluginContext;
import platform.plugin.ServiceRegistry;

public class PageManagerPlugin implements Plugin, Session.ServiceRegistrar {

	public void register(Session session) {
		ServiceRegistry serviceRegistry = (ServiceRegistry) session
				.get(ServiceKeys.SERVICE_REGISTRY);
		// The same manager is published under PageConstants.name and also stored in the session
		// under settings.
		PageManager manager = createManager(session, serviceRegistry);
		serviceRegistry.publish(PageConstants.name, manager);
		session.put(PageConstants.settings, manager);
	}

	/**
	 * Overriding this supplies a different PageManager for every registered session.
	 */
	public PageManager createManager(Session session,
			ServiceRegistry services) {
		return new RoutePageManager(session);
	}

	public void start(PluginContext serviceProvider) {
		long startTimer = System.currentTimeMillis();

		Session session = (Session) serviceProvider.getServices().lookup(ServiceKeys.SESSION);

		// Only the registrar is added here. The manager is built later in register, so the timing
		// below leaves out loading the pages.
		session.addRegistrar(this);

		if (Trace.getInstance().isEnabled()) {
			long endTimer = System.currentTimeMillis();
			Trace.getInstance().log("routes manager init in : " + (endTimer - startTimer) + " ms", 2);
		}
	}
}
