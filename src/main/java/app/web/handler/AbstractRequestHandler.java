package app.web.handler;

import app.Session;
import app.ServiceKeys;
import app.Responder;
import app.resources.Component;
import app.resources.ItemFactory;
import app.resources.ObjectArray;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.handler.BaseRequestHandler;
import app.suspend.Suspender;
import app.util.RequestUtil;
import app.web.Paths.PathOptions;
import app.web.ResponderFactory;

import framework.service.ServiceContext;
import framework.service.http.Request;
import framework.service.http.Response;

import java.io.IOException;

/**
 * A request handler that constructs a component to generate its output.
 *
 */
public abstract class AbstractRequestHandler extends BaseRequestHandler {
	
	private ItemFactory responder = null;
	private boolean cacheEnabled = false;
	
	public void processRequest( Request request, Response response, PathOptions path) throws IOException {
		ServiceContext service = getServiceContext();
		Suspender suspender = (Suspender)service.get(ServiceKeys.SUSPENDER);
		Responder sender = (Responder)service.get(ServiceKeys.RESPONDER);
		
		// The responder is built once, on the first request, and reused. cacheEnabled is read only
		// at that moment.
		if (responder == null) {
			ResponderFactory factory = (ResponderFactory)service.get( ResponderFactory.KEY);
			if (factory != null) {
				responder = factory.create( cacheEnabled);
			}
		}
		
		// The finally block resumes the suspender even when building or sending the component
		// throws.
		try {
			suspender.suspend();

			RequestUtil.apply(service, getTarget(), 2);
			try {
				Session session = (Session)service.get(ServiceKeys.SESSION);
				ResourceProvider resourceProvider = (ResourceProvider)session.getService( ServiceKeys.RESOURCES);
	        	ObjectArray args = new ObjectArray(new Object[]{resourceProvider, session});
	        	Component component = (Component)responder.createComponent( path, args);
					
				// send the created component
				sender.send(response, component);
			}
			catch(ResourceException re) {
				// A ResourceException becomes an error response for the target. An IOException
				// from sending still propagates, after resume.
				re.printStackTrace();
				
				sender.sendError(response, getTarget());
			}
		}
		finally {
			suspender.resume( );
		}
	}
	

	/**
	 * Wraps the root path and cache flag into PathOptions.
	 */
	public void processPath(Request request, Response response, String rootPath, boolean useCache) throws IOException {
		processRequest(request, response, new PathOptions( rootPath, useCache));
	}

}
