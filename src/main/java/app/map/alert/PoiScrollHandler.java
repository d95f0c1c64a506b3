package app.map.alert;

import app.init.AppKeys;
import app.web.handler.AbstractRequestHandler;
import app.prefs.PreferenceKeys;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.server.sync.SuspendGuard;
import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;
import java.io.IOException;
import java.util.Map;

public class PoiScrollHandler extends AbstractRequestHandler {

	@Override
	public void processRequest(Request _params, Response _response) throws IOException {

		final Context env = getContext();

		// Get the session manager.
		final SuspendGuard manager = (SuspendGuard) env.get(ServiceKeys.SUSPENDABLE);

		Map queryMap = parseParams(_params);

		// Suspending inside the try means resume runs even when suspend or processPath throws, so
		// the manager is not left suspended.
		try {
			// Suspend the session manager while the session changes.
			manager.suspend();

			// Set the style flag.
			Session sessionData = (Session) env.get(ServiceKeys.SESSION);
			sessionData.put(AppKeys.styleKey, Boolean.TRUE);

			// Remember the POI to scroll to.
			final String poiToScrollTo = (String) queryMap.get("poiToScrollTo");
			// A missing parameter keeps any scroll target stored earlier instead of clearing it.
			if (poiToScrollTo != null) {
				sessionData.put(PreferenceKeys.poiToScrollToKey, poiToScrollTo);
			}

			super.processPath(_params, _response, "getInfoFoi?id=" + _params.getParameter("poiId"), true);

		} finally {
			// Resume the session manager.
			manager.resume();
		}
	}

}
