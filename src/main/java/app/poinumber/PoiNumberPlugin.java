/*
 * Creates a PropertiesNumberStore when the plugin starts and, if its init succeeds, registers it
 * in the session under FOI_LIST_KEY and in the service registry under NUMBER_STORE.
 */
package app.poinumber;

import app.core.ServiceKeys;
import app.core.Session;
import app.attributes.AppAttributeKeys;
import app.services.base.SessionService;

import d.a.Plugin;
import d.a.PluginContext;
import web.server.Context;

public class PoiNumberPlugin implements Plugin {
    @Override
    public void onInit(PluginContext context) {
        Session session = (Session) context.getRegistry().get(ServiceKeys.SESSION);

        SessionService numberStore = new PropertiesNumberStore();
        // PropertiesNumberStore.init only returns true, so registration always happens.
        if (numberStore.init(session)) {
            session.put(AppAttributeKeys.FOI_LIST_KEY, numberStore);
            Context serviceRegistry = (Context) session.get(ServiceKeys.SERVICE_REGISTRY);
            serviceRegistry.put(AppAttributeKeys.NUMBER_STORE, numberStore);
        }
    }
}
