/*
 * Renders a tours list page for one POI. processRequest holds the suspend guard while
 * createPageModel gathers the page services into an ObjectArray. createInfoData wraps the POI
 * whose id is the page manager's list name together with a RouteRequest built from that POI. Both
 * results go to pageRenderer.createComponent, and the Responder sends the component. The guard is
 * resumed in a finally block, so it is released even when rendering fails or an unchecked
 * exception escapes.
 */
package app.map.alert;

import c.a.font.DisplaySettings;
import c.a.font.FontConstants;
import app.handler.BaseRequestHandler;
import app.web.page.DiaporamaListPage;
import app.web.page.ToursListPage;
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
import app.core.util.route.request.RouteRequest;
import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

import java.io.IOException;
import java.util.Map;

/**
 * A servlet that prints the tours list page for the item named by the
 * page manager's list name.
 */
public class PoiInfoServlet extends BaseRequestHandler {
	
	/**
	 * Public and non-final, so the renderer can be replaced on an instance; by default it is a
	 * ToursListPage.
	 */
	public ItemFactory pageRenderer = new ToursListPage();

	@Override
	public void processRequest (Request request, Response response) 
	throws IOException {
		Context context = getContext ();
        SuspendGuard guard = (SuspendGuard) context.get(ServiceKeys.SUSPENDABLE);
		Responder 	 responder = (Responder) context.get (ServiceKeys.RESPONDER_KEY);
		try{
			// Suspend is called inside the outer try, so the finally runs resume on every exit
			// after this point, including when suspend itself throws.
			guard.suspend();
			try {
				
			ObjectList pageModel  =(ObjectList) createPageModel (request, context);
			DiaporamaListPage.ItemWrapper  infos = createInfoData (request, context);

			responder.send (response, pageRenderer.createComponent (infos, pageModel));
		} catch (ResourceException e) {
			e.printStackTrace ();
			// On a ResourceException the error response carries this handler's path instead of a
			// fixed message.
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

		// Nine entries in a fixed order: resources, session, tour context, request parameters, POI
		// search, page manager, display settings, URL builder and thumbnail lookup.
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

	public DiaporamaListPage.ItemWrapper createInfoData (Request request, Context context) {
		PageManager pageManager=(PageManager)context.get(PageConstants.name);
		Session   session   = (Session) context.get (ServiceKeys.SESSION);
		TourContext itemStore = session.getTourContext ();
		try {
			// If getPoi throws a TourException, it is logged and the method returns null, so
			// processRequest hands a null info object to the renderer.
			PoiItem item =itemStore.getPoi(pageManager.getListName());
			
			return new DiaporamaListPage.ItemWrapper (
				item,
				new RouteRequest(item.getId(),item.getTextAt(1), itemStore));
		} catch (TourException e) {
			e.printStackTrace ();
		}
		return null;
	}
}
