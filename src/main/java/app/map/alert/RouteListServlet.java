/*
 * Chooses a target path and hands it to processPath while the suspend guard is held. A non-empty
 * search id in the session opens that item's info page. Otherwise a page manager with exactly one
 * page opens that page's info, and in every other case the route list is shown.
 */
package app.map.alert;

import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import app.poi.PoiKeys;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.server.sync.SuspendGuard;
import app.web.handler.AbstractRequestHandler;
import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

import java.io.IOException;

/**
 * Servlet that forwards to the info page of the current search item or of
 * the only listed page, and otherwise to the route list.
 */
public class RouteListServlet extends AbstractRequestHandler {

	@Override
	public void processRequest (Request request, Response response)
	throws IOException {
		Context context = getContext ();
        SuspendGuard guard = (SuspendGuard) context.get(ServiceKeys.SUSPENDABLE);

		try{
			guard.suspend();

			PageManager pageManager=(PageManager)context.get(PageConstants.name);
			Session session= (Session)context.get( ServiceKeys.SESSION );
			String poiId= (String) session.get(PoiKeys.searchKey);
			String path;
			
			// Both null and an empty string count as no search id.
			if(poiId!=null && poiId.length()!=0){
				path="getInfoFoi?id="+poiId;
			}
	        else	      
			{
	        	String[] pageIndexList=pageManager.getPages();
			    
				// Zero pages, or two or more, fall through to the route list; for example, pages
				// {"7"} give "getInfoFoi?id=7".
				if(pageIndexList.length==1) 
			    {
				  	path="getInfoFoi?id="+pageIndexList[0];
				}
				else 
				{			   
				    path="getRoutesList";	   
				}
			}
			
			super.processPath(request, response, path, true);
		} finally {
			guard.resume();
		}
	}

}
