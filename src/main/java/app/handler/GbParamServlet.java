package app.handler;

import app.core.platform.ResponseHelper;
import app.core.platform.ServiceKeys;
import app.core.platform.state.MapState;
import app.core.platform.state.MapStates;
import app.core.platform.sync.Suspendable;
import server.api.ServerContext;
import server.api.http.Request;
import server.api.http.Response;

import java.io.IOException;
import java.util.Map;

public abstract class GbParamServlet extends BaseRequestHandler {

	/**
	 * Appended only when absent, so a URL already carrying it is not marked twice.
	 */
	public static String gbParam = "&gb=1";

	@Override
	public void processRequest(Request request, Response response) throws IOException {
		ServerContext rc = getContext();
		ResponseHelper helper = (ResponseHelper)rc.getAttribute(ServiceKeys.RESPONSE_HELPER);
		Suspendable suspendable = (Suspendable)rc.getAttribute(ServiceKeys.SUSPENDABLE);
		MapState state = MapStates.fromContext(rc);
		Map params = parseParams(request);

		// The suspendable is resumed in finally, even when building the URL or process throws.
		try {
			suspendable.suspend();
			String url = MapStates.toUrl(state, params);
			
			if(url.indexOf(gbParam ) == -1) {
				url = url+gbParam;
			}
			process(rc, response, helper, state, url);
		}
		finally {
			suspendable.resume();
		}
	}
	
	public abstract void process(ServerContext rc, Response response, ResponseHelper helper, MapState state, String url) throws IOException;
}
