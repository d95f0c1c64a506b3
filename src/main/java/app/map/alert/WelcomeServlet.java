package app.map.alert;

import c.a.font.DisplaySettings;
import c.a.font.FontConstants;
import app.handler.BaseRequestHandler;
import app.web.page.WelcomePageRenderer;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import app.core.index.PoiIndex;
import app.core.server.Responder;
import app.core.server.ServiceKeys;
import app.core.server.Session;
import app.core.server.item.layer.ItemLookup;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.query.ItemQuery;
import app.core.server.item.query.TagFilters;
import app.core.server.item.result.ResultSet;
import app.core.server.item.store.LookupException;
import app.resources.ItemFactory;
import app.resources.NamedItem;
import app.resources.ObjectArray;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.core.server.sync.SuspendGuard;
import app.core.server.url.UrlBuilder;
import app.thumb.cache.ThumbnailDefaults;
import app.thumb.cache.ThumbnailLookup;
import framework.web.Context;
import framework.web.http.Request;
import framework.web.http.Response;

import java.io.IOException;
import java.util.Map;

/**
 * A servlet that prints the welcome page. The first item of type 700
 * found in the tour store is looked up once and shared by all requests.
 */
public class WelcomeServlet extends BaseRequestHandler {

	/**
	 * Both fields are static, so they are shared by every instance and every request.
	 */
	public static ItemFactory welcomeRenderer = new WelcomePageRenderer();
	public static PoiItem welcomeTour = null;

	@Override
	public void processRequest (Request request, Response response)
	throws IOException {
		Context context = getContext ();
		Responder responder = (Responder) context.get(
				ServiceKeys.RESPONDER_KEY);
        SuspendGuard guard = (SuspendGuard) context.get(ServiceKeys.SUSPEND_KEY);

		Session   session   = (Session) context.get (ServiceKeys.SESSION_KEY);
		ResourceProvider resourceProvider = (ResourceProvider) session.get(ServiceKeys.RESOURCE_KEY);
		UrlBuilder urlBuilder = (UrlBuilder) session.get(ServiceKeys.URL_BUILDER_KEY);
		PageManager pageManager=(PageManager)context.get(PageConstants.name);
		DisplaySettings settings=(DisplaySettings) context.get(FontConstants.FONT_SERVICE_KEY);
        ThumbnailLookup tlk = (ThumbnailLookup) context.get(ThumbnailDefaults.thumbTag);

		Map externParams = parseParams (request);

		try{
			guard.suspend();

			// While no welcome item has been found, the search repeats on each request. Once
			// found, it is never looked up again.
			if(welcomeTour == null) {
				String id = null;
				try {
					// The index is read from the context under the key "POI_ISP".
					ItemLookup lookup = ((PoiIndex) context.get ("POI_ISP")).getLookup ();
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
					query.getFilters ().apply (filter, true);
					ResultSet resultSet = session.getTourStore ().search (query);
					if (resultSet != null) {
						// Only the first result is taken.
						id = resultSet.iterator ().next ().getId ();
					}
				} catch (LookupException e) {
					// no welcome item available
				}

				// An empty id is treated like no result.
				if (id != null && id.length() != 0) {
					try {
						welcomeTour = session.getTourStore ().getItem (id);
					} catch (LookupException e) {
						e.printStackTrace ();
					}
				}
			}
            Object[] values = {
                resourceProvider,
                session,
                pageManager,
                settings,
	        externParams,
                urlBuilder,
	            tlk
            };

            ObjectArray context2 =  new ObjectArray (values);

            try {
				// When no welcome item exists, the renderer receives null.
				responder.send (response, (NamedItem) welcomeRenderer.createComponent (welcomeTour, context2));
			} catch (ResourceException e) {
				e.printStackTrace ();
				responder.sendError (response, "cannot get welcome page !");
			}
		}finally{
			guard.resume();
		}
	}

}
