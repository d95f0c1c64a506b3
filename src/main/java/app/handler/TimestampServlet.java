/*
 * Turns the request's url parameter into a target URL and passes it to a subclass's process. The
 * URL carries over every other request parameter and gets a TS parameter set to the current time
 * in milliseconds. Map state is updated for the handler's path before the URL is built, and both
 * happen between suspend and resume of the suspend guard.
 */
package app.handler;

import app.core.server.Responder;
import app.core.ServiceKeys;
import app.core.platform.state.MapStates;
import app.core.server.sync.SuspendGuard;
import app.util.log.Log;
import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;

public abstract class TimestampServlet extends BaseRequestHandler {

	@Override
	public void processRequest(Request request, Response response) throws IOException {
		Context rc = getContext();
		Responder helper = (Responder)rc.get(ServiceKeys.RESPONDER_KEY);
		SuspendGuard suspendable = (SuspendGuard)rc.get(ServiceKeys.SUSPENDABLE);
		try {
			suspendable.suspend();
			MapStates.update(rc, getPath());
			String url = buildUrl(request);

			// A null, empty or "0" URL goes to process unchanged. Otherwise addTimestamp rewrites
			// the TS value buildUrl already set, taking the time again.
			if(url != null && url.length() != 0 && !"0".equals(url)) {
				url = addTimestamp(url);
				if(Log.getInstance().isEnabled()) {
					Log.getInstance().log(
							"going to "
									+ url, 1);
				}
			}
			process(rc, response, helper, url);
		}
		finally {
			suspendable.resume();
		}
		
		
	}
	
	public abstract void process(Context rc, Response response, Responder helper, String url) throws IOException;
	
	public String buildUrl(Request request) {
		String url = request.getParameter("url");
		if(url == null || url.length() == 0) {
			return null;
		} else {
			boolean valueAdded = url.indexOf("?") != -1;
			int s = -1;
			int e = -1;
			
			Enumeration e1 = request.getParameterNames();
			while(e1.hasMoreElements()) {
				String param = (String)e1.nextElement();
				if(!("url".equals(param))) {
					url = url + (valueAdded ? "&" : "?") + param + "=" + URLEncoder.encode(request.getParameter(param));
					valueAdded = true;
				}
				// s points at the "&" or "?" before TS, and s+4 is the first character of its
				// value. e ends that value, and it stays valid because later parameters are only
				// appended.
				if(("TS").equals(param)) {
					s = url.indexOf("&TS=");
					if(s == -1) {
						s = url.indexOf("?TS=");
					}
					e = url.indexOf("&", s+3+1);
					if(e == -1) {
						e = url.length();
					}
				}
			}
			
			// For url "p" with a=1 and TS=5, the URL is "p?a=1&TS=5" at this point and then
			// "p?a=1&TS=" plus the current millis. Without a TS parameter, "&TS=<millis>" or
			// "?TS=<millis>" is appended.
			if(s != -1) {
				url = new StringBuilder().append(url.substring(0, s+3+1)).append(new Date().getTime()).append(url.substring(e)).toString();
			} else {
				url = new StringBuilder().append(url).append(valueAdded ? "&":"?").append("TS=").append(new Date().getTime()).toString();
			}
			return url;
		}
	}
	
	public String addTimestamp(String url) {
		boolean valueAdded = url.indexOf("?") != -1;
		int s = -1;
		int e = -1;
		
		s = url.indexOf("&TS=");
		if(s == -1) {
			s = url.indexOf("?TS=");
		}
		e = url.indexOf("&", s+3+1);
		if(e == -1) {
			e = url.length();
		}
		
		if(s != -1) {
			url = new StringBuilder().append(url.substring(0, s+3+1)).append(new Date().getTime()).append(url.substring(e)).toString();
		} else {
			url = new StringBuilder().append(url).append(valueAdded ? "&":"?").append("TS=").append(new Date().getTime()).toString();
		}
		return url;		
	}
}
