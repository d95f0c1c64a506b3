package app.handler;

import app.core.platform.ResponseHelper;
import app.core.platform.ServiceKeys;
import app.core.platform.Session;
import app.resources.ObjectArray;
import app.resources.ObjectList;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.core.platform.resources.map.MapImage;
import app.core.platform.resources.map.item.ViewItem;
import app.core.platform.resources.map.layer.render.LayerRenderer;
import app.core.platform.resources.text.TextContent;
import app.core.platform.sync.Suspendable;
import app.core.plugin.PluginKeys;
import app.core.plugin.PluginRegistry;
import app.core.view.map.ViewConfig;
import server.api.ServerContext;
import server.api.http.Request;
import server.api.http.Response;

import java.io.IOException;
import java.util.Map;

public class MapTileServlet extends BaseRequestHandler {

    @Override
    public void processRequest(Request request, Response response)
            throws IOException {
        ServerContext rc = getContext();
        ResponseHelper helper = (ResponseHelper)rc.getAttribute(ServiceKeys.RESPONSE_HELPER);
        Suspendable suspendable = (Suspendable)rc.getAttribute(ServiceKeys.SUSPENDABLE);
        Map namespaces = (Map)rc.getAttribute(ServiceKeys.VIEW_CONFIGS);
        ViewConfig defaultViewConfig = (ViewConfig)namespaces.get(ServiceKeys.MAIN_VIEW_ID);
		// Missing MVD_ID or channel parameters fall back to the default view and channel.
		String mvd = request.getParameter("MVD_ID");
		if(mvd == null) {
			mvd = ServiceKeys.DEFAULT_VIEW_ID;
		}
		String channelParam = ViewItem.CHANNEL_PARAM;
		String ch = request.getParameter(channelParam);

		if(ch == null) {
			ch = ViewItem.DEFAULT_CHANNEL;
		}
		
		ViewConfig viewConfig = (ViewConfig)namespaces.get(mvd);
        
	    LayerRenderer layer = (LayerRenderer)rc.getAttribute(ServiceKeys.LAYER_RENDERER);
	    Session session = (Session)rc.getAttribute(ServiceKeys.SESSION);
	    ResourceProvider provider = (ResourceProvider)session.getService(ServiceKeys.RESOURCE_PROVIDER); 
	    ObjectList result;
        // resume runs in finally, also when rendering throws.
        try {
	        suspendable.suspend();
			try {
				// The channel is written onto the ViewConfig held in the map, not onto a copy.
				viewConfig.setParameter(channelParam, ch);
	            result = buildResult(viewConfig, provider, session, rc);
		        // Renders the requested view's template with the main view's settings.
		        MapImage image = layer.render(viewConfig.getTemplate(), defaultViewConfig.getSettings(), result);
	
		        // A null image yields an empty text body; a ResourceException becomes an error
		        // reply.
		        if(image != null) {
		            helper.writeImage(response, image);
		        }
		        else {
		            helper.writeContent(response, new TextContent(new StringBuffer()));
		        }
	        } catch (ResourceException e) {
	            helper.writeError(response, e.getLocalizedMessage());
			}        
        } finally {
            suspendable.resume();
        }
    }
    
    /**
     * The view's source, when set, leads the object list ahead of provider, session and plugins.
     */
    public ObjectList buildResult(ViewConfig view, ResourceProvider provider, Session session, ServerContext context) {
    	PluginRegistry plugins = (PluginRegistry)session.getService(PluginKeys.REGISTRY);
		return (view.getSource() == null) ? new ObjectArray(new Object[]{provider, session, plugins}) : new ObjectArray(new Object[]{view.getSource(), provider, session, plugins});
    }
}
