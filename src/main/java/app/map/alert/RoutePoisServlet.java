/*
 * Renders a TourListPage for one POI. processRequest holds the suspend guard, builds nine services
 * with createPageModel and a TourMenu.TourRequest with createRouteData, then sends the component
 * built from both. createRouteData takes the POI id from the "id" parameter, or from the session's
 * search key when that parameter is absent, and records which source was used in the fromMenu
 * flag. The guard is resumed in finally, and a ResourceException writes an error carrying this
 * handler's path.
 */
package app.map.alert;

import c.a.font.DisplaySettings;
import c.a.font.FontConstants;
import app.handler.BaseRequestHandler;
import app.web.page.TourListPage;
import app.web.page.TourMenu;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import app.poi.PoiKeys;
import app.poi.PoiSearch;
import app.core.server.Responder;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.server.item.poi.PoiItem;
import app.core.data.tour.TourException;
import app.core.data.tour.TourContext;
import app.resources.ItemFactory;
import app.resources.ObjectArray;
import app.resources.ObjectList;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.core.server.sync.SuspendGuard;
import app.core.server.url.UrlBuilder;
import app.thumb.cache.ThumbnailDefaults;
import app.thumb.cache.ThumbnailLookup;
import app.text.Messages;
import app.core.util.route.request.RouteRequest;
import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

import java.io.IOException;
import java.util.Map;

public class RoutePoisServlet extends BaseRequestHandler {
	
	/**
	 * Public and non-final so it can be replaced; the default renderer is a TourListPage.
	 */
	public ItemFactory pageRenderer = new TourListPage();

	@Override
	public void processRequest (Request request, Response response) 
	throws IOException {
		Context context = getContext ();
        SuspendGuard guard = (SuspendGuard) context.get(ServiceKeys.SUSPENDABLE);
		Responder 	 responder = (Responder) context.get (ServiceKeys.RESPONDER_KEY);
		try{
			guard.suspend();
			try {
				
			// The request parameters are parsed twice, once in createPageModel and again in
			// createRouteData.
			ObjectList pageModel = (ObjectList) createPageModel (request, context);
			TourMenu.TourRequest infos = createRouteData (request, context);

			responder.send (response, pageRenderer.createComponent (infos, pageModel));
		} catch (ResourceException e) {
			e.printStackTrace ();
			responder.writeError (response, getPath());
		}
		} finally {
			guard.resume();
		}
	}

	public ItemFactory.Tag createPageModel (Request request, Context context) {
		Session   session   = (Session) context.get (ServiceKeys.SESSION);
		ResourceProvider      resourceProvider = (ResourceProvider) session.get (ServiceKeys.RESOURCES);
        PoiSearch 			  poiSearcher=(PoiSearch) context.get(PoiKeys.poiKey);
        PageManager pageManager=(PageManager)context.get(PageConstants.name);
        DisplaySettings settings=(DisplaySettings) context.get(FontConstants.FONT_SERVICE_KEY);
        UrlBuilder urlBuilder=(UrlBuilder) session.get(ServiceKeys.URL_BUILDER_KEY);
        ThumbnailLookup tlk = (ThumbnailLookup) context.get(ThumbnailDefaults.THUMB_TAG);

		Map externParams = parseParams (request);

		return new ObjectArray (new Object[] {
				resourceProvider,
				session,
				session.getTourContext (),
				externParams,
				poiSearcher,
				pageManager,
				settings,
				urlBuilder,
	            tlk
				});
	}

	public TourMenu.TourRequest createRouteData (Request request, Context context) {
		Session   session   = (Session) context.get (ServiceKeys.SESSION);
		 boolean fromMenu=false;
		Map externParams = parseParams (request);
		String poiId= (String)externParams.get("id");
		// without an id parameter, the current search item is shown
		if(poiId==null){
			// fromMenu becomes true only on this fallback, which marks that the id came from the
			// session rather than from the request.
			poiId=(String) session.get(PoiKeys.searchKey);
			fromMenu=true;
		}
		TourContext itemStore = session.getTourContext ();
		try {
			// If getPoi throws a TourException, it is logged and the method returns null, which
			// processRequest passes to the renderer as the item.
			PoiItem item =itemStore.getPoi(poiId);
			// pageTitle is a separate public method, so a subclass can change the heading without
			// touching this method.
			String title = pageTitle(item);
			
			return new TourMenu.TourRequest (
				item,
				title,
				new RouteRequest(item.getId(), item.getTextAt(1), itemStore),
				fromMenu);
		} catch (TourException e) {
			e.printStackTrace ();
		}
		return null;
	}
	
    /**
     * Returns the same localized message for every item; the item argument is not read.
     */
    public String pageTitle (PoiItem item) {
    	return Messages.get("RoutePoisListServlet.title"); 	
    }
}
