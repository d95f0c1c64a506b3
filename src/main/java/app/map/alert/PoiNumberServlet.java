/*
 * Handles POI number entry. Without a "number" parameter it renders the CodeEntryPage with the
 * services from buildPageContext. With one, the session's NumberStore maps the number to a POI id
 * for the current search id, and a built path is handed to processPath. That path is "getInfoFoi"
 * when the id is a key of the session filter map or the style flag is true, and
 * "getAlertNonPushedPoi" otherwise. An unknown number or a ResourceException produces an error
 * response, and the suspend guard is resumed in finally in every case.
 */
package app.map.alert;

import app.core.filter.FilterKeys;
import app.core.filter.PoiFilters;
import c.a.font.DisplaySettings;
import c.a.font.FontConstants;
import app.init.AppKeys;
import app.web.page.CodeEntryPage;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import app.poinumber.NumberStore;
import app.attributes.AppAttributeKeys;
import app.web.handler.AbstractRequestHandler;
import app.poi.PoiKeys;
import app.core.server.Responder;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.server.request.RequestInfos;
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

public class PoiNumberServlet extends AbstractRequestHandler {

	/**
	 * defaultPage is inherited from AbstractRequestHandler; setting it here makes the code entry
	 * page the renderer used when no number is given.
	 */
	public PoiNumberServlet () {
		defaultPage = new CodeEntryPage ();
	}

	@Override
	public void processRequest(Request request, Response response)
			throws IOException {
		Context context = getContext();
		Responder responder = (Responder) context.get(ServiceKeys.RESPONDER_KEY);
		SuspendGuard guard  = (SuspendGuard) context.get(ServiceKeys.SUSPENDABLE);
		Session   session   = (Session) context.get (ServiceKeys.SESSION);
		// Read before the guard is taken; numberStore and tourid are used only on the branch where
		// a number was given.
		NumberStore numberStore = (NumberStore) session.get( AppAttributeKeys.FOI_LIST_KEY );
		String tourid = (String) session.get( PoiKeys.searchKey );
		try {
			guard.suspend();

			try {
				String number = request.getParameter( "number" );
				if (number == null) {
					// The entry page is created with a null item and receives only the services.
					ObjectArray services = buildPageContext (request, response);
					responder.send(response, defaultPage.createComponent (
							null, services));
				} else {
					RequestInfos.attach(context, getPath());
					// A null result means the number is unknown for this tour id and leads to the
					// error branch below.
					String id = numberStore.getNumber( number, tourid );
					if (id != null) {
						String infoServ;
						Boolean styleFlag = (Boolean) session.get(AppKeys.styleKey);
						PoiFilters filters = (PoiFilters) session.get( FilterKeys.FILTERS_KEY );
						Map map = null;
						// The && binds tighter than ||, so a true style flag wins even when the
						// filters or their map are null; for example, id "12" absent from the map
						// with styleFlag TRUE still opens getInfoFoi, and a null flag counts as
						// false through Boolean.TRUE.equals.
						if (filters != null) map = filters.getMap();
						// POIs among the filter values, or any POI when the style flag is set, open the info page
						if (map != null && map.containsKey(id) || Boolean.TRUE.equals(styleFlag)) {
							// Example: id "12" with number "5" gives "getInfoFoi?id=12&number=5".
							infoServ = "getInfoFoi?id=" + id + "&number=" + number;
						} else {
							// The non-pushed alert path carries the tour id in place of the
							// entered number.
							infoServ = "getAlertNonPushedPoi?poiId=" + id
									+ "&tourId=" + tourid;
						}
						super.processPath(request, response, infoServ, true);
					} else
						responder.writeError(response,
								"cannot get poi number page !");
				}
			} catch (ResourceException e) {
				e.printStackTrace();
				responder.writeError(response, "cannot get poi number page !");
			}
		} finally {
			guard.resume();
		}
	}

	/**
	 * Collects the eight services for the code entry page, with the NumberStore in third position;
	 * the Response argument is not read.
	 */
	public ObjectArray buildPageContext (Request request, Response response) {
		Context context = getContext();
		Session   session   = (Session) context.get (ServiceKeys.SESSION);
		ResourceProvider resourceProvider = (ResourceProvider) session.get
	    (ServiceKeys.RESOURCES);
        NumberStore numberStore = (NumberStore) session.get( AppAttributeKeys.FOI_LIST_KEY );
        PageManager pageManager=(PageManager)context.get(PageConstants.name);
        DisplaySettings settings=(DisplaySettings) context.get(FontConstants.FONT_SERVICE_KEY);
        UrlBuilder urlBuilder=(UrlBuilder) session.get(ServiceKeys.URL_BUILDER_KEY);
        ThumbnailLookup tlk = (ThumbnailLookup) context.get(ThumbnailDefaults.THUMB_TAG);

        Map parameters = parseParams( request );
		
        Object[] values = {resourceProvider, session, numberStore, parameters, pageManager,settings,urlBuilder,tlk};
		return new ObjectArray (values);
	}
}
