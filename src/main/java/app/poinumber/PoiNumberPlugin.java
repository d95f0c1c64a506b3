package app.poinumber;

import app.core.ServiceKeys;
import app.core.Session;
import app.services.AppAttributeKeys;
import app.services.base.SessionService;

import platform.plugin.Plugin;
import platform.plugin.PluginContext;
import platform.plugin.ServiceRegistry;

public class PoiNumberPlugin implements Plugin {
    @Override
    public void start(PluginContext serviceProvider) {
        Session session = (Session) serviceProvider.getServices().lookup(ServiceKeys.SESSION);

        SessionService numberStore = new PropertiesNumberStore();
        // The store is added to the session and published only when init succeeds.
        // PropertiesNumberStore.init always returns true, so it is always registered.
        if (numberStore.init(session)) {
            session.put(AppAttributeKeys.FOI_LIST_KEY, numberStore);
            ServiceRegistry serviceRegistry = (ServiceRegistry) session.get(ServiceKeys.SERVICE_REGISTRY);
            serviceRegistry.publish(AppAttributeKeys.NUMBER_STORE, numberStore);
        }
    }
}
