/*
 * Renders the welcome page around a single item found through a tag query. The item is kept in the
 * static welcomeTour field, so after one successful lookup every instance and request reuses it,
 * while each request retries the query as long as it is null. The query uses the category filter
 * of the "POI_ISP" context entry, restricted by a predicate on tag id 700, and the first hit's id
 * is resolved through the tour context. Rendering runs under the suspend guard, and a
 * ResourceException produces an error response.
 */
package app.map.alert;

import c.a.font.DisplaySettings;
import c.a.font.FontConstants;
import app.handler.BaseRequestHandler;
import app.web.page.WelcomePageRenderer;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import c.a.poi.PoiSearchHelper;
import app.core.server.Responder;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.server.item.layer.ItemLookup;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.query.ItemQuery;
import app.core.server.item.query.TagFilters;
import app.core.server.item.result.ResultSet;
import app.core.data.tour.TourException;
import app.resources.ItemFactory;
import app.resources.ObjectArray;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.core.server.sync.SuspendGuard;
import app.core.server.url.UrlBuilder;
import app.thumb.cache.ThumbnailDefaults;
import app.thumb.cache.ThumbnailLookup;
import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

import java.io.IOException;
import java.util.Map;

/**
 * A servlet that prints the welcome page. The first item of type 700
 * found in the tour store is looked up once and shared by all requests.
 */
public class WelcomeServlet extends BaseRequestHandler {

	/**
	 * Static, so one renderer instance serves every WelcomeServlet.
	 */
	public static ItemFactory welcomeRenderer = new WelcomePageRenderer();
	/**
	 * Null until a lookup succeeds; while it stays null, the page is rendered with a null item.
	 */
	public static PoiItem welcomeTour = null;

	@Override
	public void processRequest (Request request, Response response)
	throws IOException {
		Context context = getContext ();
		Responder responder = (Responder) context.get(
				ServiceKeys.RESPONDER_KEY);
        SuspendGuard guard = (SuspendGuard) context.get(ServiceKeys.SUSPENDABLE);

		Session   session   = (Session) context.get (ServiceKeys.SESSION);
		ResourceProvider resourceProvider = (ResourceProvider) session.get(ServiceKeys.RESOURCES);
		UrlBuilder urlBuilder = (UrlBuilder) session.get(ServiceKeys.URL_BUILDER_KEY);
		PageManager pageManager=(PageManager)context.get(PageConstants.name);
		DisplaySettings settings=(DisplaySettings) context.get(FontConstants.FONT_SERVICE_KEY);
        ThumbnailLookup tlk = (ThumbnailLookup) context.get(ThumbnailDefaults.THUMB_TAG);

		Map externParams = parseParams (request);

		try{
			guard.suspend();

			if(welcomeTour == null) {
				String id = null;
				try {
					ItemLookup lookup = ((PoiSearchHelper) context.get ("POI_ISP")).getCategoryFilter ();
					// Both methods return true only for id 700; how the filter list uses the flag
					// passed with add is decided by that list.
					TagFilters.Predicate filter = new TagFilters.Predicate () {
						@Override
						public boolean accepts (int id) {
							return id == 700;
						}

						@Override
						public boolean excludes (int id) {
							return id == 700;
						}
					};
					ItemQuery query = lookup.createQuery ();
					query.getFilters().add(filter, true);
					ResultSet resultSet = session.getTourContext().query(query);
					// Only the first result in iteration order is used; any further hits are
					// ignored.
					if (resultSet != null && resultSet.size() != 0) {
						id = resultSet.iterator ().next ().getId ();
					}
				} catch (TourException e) {
					// no welcome item available
				}

				// A null or empty id skips the second lookup, so welcomeTour stays null and the
				// next request runs the query again.
				if (id != null && id.length() != 0) {
					try {
						welcomeTour = session.getTourContext().getPoi(id);
					} catch (TourException e) {
						e.printStackTrace ();
					}
				}
			}
            // Seven services, with the request parameters placed after the display settings, an
            // order different from the other pages here.
            Object[] values = {
                resourceProvider,
                session,
                pageManager,
                settings,
	        externParams,
                urlBuilder,
	            tlk
            };

            ObjectArray services =  new ObjectArray (values);

            try {
				// welcomeTour can still be null here, in which case the renderer receives a null
				// item.
				responder.send (response, welcomeRenderer.createComponent (welcomeTour, services));
			} catch (ResourceException e) {
				e.printStackTrace ();
				responder.writeError (response, "cannot get welcome page !");
			}
		}finally{
			guard.resume();
		}
	}

}
