/*
 * Builds a target URL from the request's map state and parsed parameters, makes sure it contains
 * gbParam, and passes it to a subclass's process method. The suspend guard is suspended before the
 * URL is built and resumed in a finally block, so process runs inside that window whether it
 * returns or throws.
 */
package app.handler;

import app.core.server.Responder;
import app.core.ServiceKeys;
import app.core.platform.state.MapState;
import app.core.platform.state.MapStates;
import app.core.server.sync.SuspendGuard;
import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

import java.io.IOException;
import java.util.Map;

public abstract class GbParamServlet extends BaseRequestHandler {

	public static String gbParam = "&gb=1";

	@Override
	public void processRequest(Request request, Response response) throws IOException {
		Context rc = getContext();
		Responder helper = (Responder)rc.get(ServiceKeys.RESPONDER_KEY);
		SuspendGuard suspendable = (SuspendGuard)rc.get(ServiceKeys.SUSPENDABLE);
		MapState state = MapStates.fromContext(rc);
		Map params = parseParams(request);

		try {
			suspendable.suspend();
			String url = MapStates.toUrl(state, params);
			
			// Any occurrence counts, so a URL that already has the fragment is left unchanged,
			// while "map?x=1" becomes "map?x=1&gb=1".
			if(url.indexOf(gbParam ) == -1) {
				url = url+gbParam;
			}
			process(rc, response, helper, state, url);
		}
		finally {
			suspendable.resume();
		}
	}
	
	public abstract void process(Context rc, Response response, Responder helper, MapState state, String url) throws IOException;
}
