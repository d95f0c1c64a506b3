package app.web.handler;

import app.core.Session;
import app.core.ServiceKeys;
import app.core.server.Responder;
import app.resources.Component;
import app.resources.ItemFactory;
import app.resources.ObjectArray;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.handler.BaseRequestHandler;
import app.core.server.sync.SuspendGuard;
import app.core.platform.url.UrlHelper;
import app.core.view.PageCommand;
import app.web.ResponderFactory;

import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

import java.io.IOException;

/**
 * A request handler that constructs a component to generate its output.
 *
 */
public abstract class AbstractRequestHandler extends BaseRequestHandler {
	
	/**
	 * The page a subclass answers with when it does not send the player on.
	 */
	public ItemFactory defaultPage = null;
	
	private ItemFactory responder = null;
	private boolean delayed = false;
	
	public void processRequest( Request request, Response response, PageCommand.Params path) throws IOException {
		Context service = getContext();
		SuspendGuard suspender = (SuspendGuard)service.get(ServiceKeys.SUSPENDABLE);
		Responder sender = (Responder)service.get(ServiceKeys.RESPONDER_KEY);
		
		// The responder is built once, on the first request, and reused. delayed is read only
		// at that moment.
		if (responder == null) {
			ResponderFactory factory = (ResponderFactory)service.get( ResponderFactory.KEY);
			if (factory != null) {
				responder = factory.create( delayed);
			}
		}
		
		// The finally block resumes the suspender even when building or sending the component
		// throws.
		try {
			suspender.suspend();

			UrlHelper.store(service, getPath(), 2);
			try {
				Session session = (Session)service.get(ServiceKeys.SESSION);
				ResourceProvider resourceProvider = (ResourceProvider)session.get( ServiceKeys.RESOURCES);
	        	ObjectArray args = new ObjectArray(new Object[]{resourceProvider, session});
	        	Component component = responder.createComponent( path, args);
					
				// send the created component
				sender.send(response, component);
			}
			catch(ResourceException re) {
				// A ResourceException becomes an error response for the target. An IOException
				// from sending still propagates, after resume.
				re.printStackTrace();
				
				sender.writeError(response, getPath());
			}
		}
		finally {
			suspender.resume( );
		}
	}
	

	/**
	 * Wraps the root path and timestamp flag into PageCommand.Params.
	 */
	public void processPath(Request request, Response response, String rootPath, boolean addTimestamp) throws IOException {
		processRequest(request, response, new PageCommand.Params( rootPath, addTimestamp));
	}

}
