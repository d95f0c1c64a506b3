/*
 * Clears the session's map browsing state (POI iterator, zoom, grid, scroll target, style flag,
 * page state) while the session manager is suspended, then forwards to the decoded nextURL
 * parameter, or to the default routes query when that parameter is empty or fails the relative-URL
 * check. The finally block resumes the manager even when a step throws.
 */
package app.map.alert;

import app.init.AppKeys;
import app.poi.PoiKeys;
import app.poi.PoiSearch;
import app.state.PageStates;
import app.web.handler.AbstractRequestHandler;
import app.web.state.PageState;
import app.prefs.PreferenceKeys;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.request.QueryDefaults;
import app.core.server.sync.SuspendGuard;
import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

public class RoutesHandler extends AbstractRequestHandler {

	@Override
	public void processRequest (Request _params, Response _response) throws IOException {

		Context env = getContext();

		// Get the session manager.
		SuspendGuard manager = (SuspendGuard) env.get(ServiceKeys.SUSPENDABLE);

		try {
			// Suspend the session manager while the session changes.
			manager.suspend();

			// Reset the POI iterator.
			Session sessionData = (Session) env.get(ServiceKeys.SESSION);
			PoiSearch iterator = (PoiSearch) env.get(PoiKeys.poiKey);
			iterator.reset();

			// Clear the zoom value.
			sessionData.put(AppKeys.zoomKey, null);

			// Clear the grid.
			sessionData.put(AppKeys.gridKey, null);

			// Clear the POI to scroll to.
			sessionData.put(PreferenceKeys.poiToScrollToKey, null);

			// Clear the style flag.
			sessionData.put(AppKeys.styleKey, Boolean.FALSE);

			// Reset the page state.
			PageStates.reset((PageState) ((Map) env.get(ServiceKeys.stateMap)).get(ServiceKeys.pageState));

			String defaultUrl = "getRoutes?" + QueryDefaults.routesQuery;

			Map queryMap = parseParams(_params);
			String nextUrl = (String) queryMap.get("nextURL");
			String destination;
			if (nextUrl == null || nextUrl.length() == 0) {
				destination = defaultUrl;
			} else {
				// The one-argument decode uses the platform default encoding.
				destination = URLDecoder.decode(nextUrl);
				if (!isRelativeUrl(destination)) {
					destination = defaultUrl;
				}
			}
			super.processPath(_params, _response, destination, true);

		} finally {
			// Resume the session manager.
			manager.resume();
		}
	}

	private static boolean isRelativeUrl(String _url) {
		if (_url.startsWith("/") || _url.indexOf('\\') >= 0) {
			return false;
		}
		int end = _url.length();
		for (int i = 0; i < _url.length(); i++) {
			char c = _url.charAt(i);
			if (c <= ' ') {
				return false;
			}
			// The i < end test keeps end at the earliest separator.
			if ((c == '/' || c == '?' || c == '#') && i < end) {
				end = i;
			}
		}
		int colon = _url.indexOf(':');
		return colon < 0 || colon > end;
	}

}
