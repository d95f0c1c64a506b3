/*
 * Renders one map image for an HTTP request. The view comes from the view registry by the MVD_ID
 * parameter, and the channel parameter is stored on that view. buildResult then collects the
 * objects the layer renderer draws from, and the renderer combines the chosen view's template with
 * the main view's settings. All of it runs between suspend and resume of the context's suspend
 * guard.
 */
package app.handler;

import app.core.server.Responder;
import app.core.ServiceKeys;
import app.core.Session;
import app.resources.ObjectArray;
import app.resources.ObjectList;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.core.platform.resources.map.MapImage;
import platform.core.ui.map.items.MapItem;
import app.core.platform.resources.map.layer.render.LayerRenderer;
import app.core.platform.resources.text.TextContent;
import app.core.server.sync.SuspendGuard;
import app.core.plugin.PluginKeys;
import app.core.plugin.PluginRegistry;
import app.ui.map.TileView;
import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

import java.io.IOException;
import java.util.Map;

public class MapTileServlet extends BaseRequestHandler {

    @Override
    public void processRequest(Request request, Response response)
            throws IOException {
        Context rc = getContext();
        Responder helper = (Responder)rc.get(ServiceKeys.RESPONDER_KEY);
        SuspendGuard suspendable = (SuspendGuard)rc.get(ServiceKeys.SUSPENDABLE);
        Map namespaces = (Map)rc.get(ServiceKeys.VIEW_REGISTRY);
        TileView defaultViewConfig = (TileView)namespaces.get(ServiceKeys.MAIN_VIEW_ID);
		// Missing MVD_ID or channel parameters, or an unknown view, fall back to the default view
		// and channel.
		String mvd = request.getParameter("MVD_ID");
		if(mvd == null) {
			mvd = ServiceKeys.DEFAULT_MAP_ID;
		}
		String channelParam = MapItem.CHANNEL_PARAM;
		String ch = request.getParameter(channelParam);

		if(ch == null) {
			ch = MapItem.DEFAULT_CHANNEL;
		}
		
		// containsKey decides the key, so an id that is present with a null value yields null here
		// rather than the default view.
		TileView viewConfig = (TileView)namespaces.get(namespaces.containsKey(mvd) ? mvd : ServiceKeys.DEFAULT_MAP_ID);
        
	    LayerRenderer layer = (LayerRenderer)rc.get(ServiceKeys.LAYER_RENDERER);
	    Session session = (Session)rc.get(ServiceKeys.SESSION);
	    ResourceProvider provider = (ResourceProvider)session.get(ServiceKeys.RESOURCES); 
	    ObjectList result;
        try {
	        suspendable.suspend();
			try {
				// The channel is written onto the TileView held in the map, not onto a copy.
				viewConfig.setParameter(channelParam, ch);
	            result = buildResult(viewConfig, provider, session, rc);
		        // The template comes from the requested view but the settings always come from the
		        // main view, so size and other settings follow the main view whatever MVD_ID
		        // names.
		        MapImage image = layer.render(viewConfig.getTemplate(), defaultViewConfig.getSettings(), result);
	
		        if(image != null) {
		            helper.writeImage(response, image);
		        }
		        else {
		            helper.writeContent(response, new TextContent(new StringBuffer()));
		        }
	        } catch (ResourceException e) {
	            // Only ResourceException is turned into an error response; the outer finally
	            // resumes the suspend guard in every case.
	            helper.writeError(response, e.getLocalizedMessage());
			}        
        } finally {
            suspendable.resume();
        }
    }
    
    /**
     * Returns the renderer's inputs in a fixed order: the view's source first when it has one,
     * then the resource provider, the session and the session's plugin registry. With no source
     * the list has three entries instead of four.
     */
    public ObjectList buildResult(TileView view, ResourceProvider provider, Session session, Context context) {
    	PluginRegistry plugins = (PluginRegistry)session.get(PluginKeys.REGISTRY);
		return (view.getSource() == null) ? new ObjectArray(new Object[]{provider, session, plugins}) : new ObjectArray(new Object[]{view.getSource(), provider, session, plugins});
    }
}
