/*
 * Renders the quiz answer page for the POI named by the "id" parameter. Two QuizAnswerPage
 * subclasses differ only in the numbers their overrides return. processRequest looks up the POI
 * and its layer, and picks panoramaRenderer when the layer's first type code is 360, keeping
 * defaultRenderer otherwise. The chosen renderer gets the POI and eight services, and its output
 * is sent through the Responder while the suspend guard is held.
 */
package app.map.alert;

import c.a.font.DisplaySettings;
import c.a.font.FontConstants;
import app.handler.BaseRequestHandler;
import app.web.page.QuizAnswerPage;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import app.core.server.Responder;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.server.item.layer.MapLayers;
import app.core.server.item.poi.PoiItem;
import app.core.data.tour.TourException;
import app.core.data.tour.TourContext;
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
 * A servlet that renders a quiz answer page. Items whose first type
 * code is 360 are rendered with the panorama layout.
 */
public class QuizAnswerServlet extends BaseRequestHandler {
	
	/**
	 * All values are constants; both target methods ignore their level argument, so every level
	 * gets 16 and 11.
	 */
	public ItemFactory defaultRenderer = new QuizAnswerPage () {

		@Override
		public int getFirstSlotCount	() { return 5; }
		@Override
		public int getSecondSlotCount	() { return 7; }

		@Override
		public int getFirstSlotTarget (int level) {
			return 16;
		}

		@Override
		public int getSecondSlotTarget (int level) {
			return 11;
		}

		@Override
		public int getThirdSlotValue	() {return 15;}
		@Override
		public int getFourthSlotValue	() 	{return 4;}
		@Override
		public int getFifthSlotValue	() 	{return 6;}
		@Override
		public int getInfoTourIndex	() 	{return 2;}
		
		@Override
		public int getTargetCount() { return 1; }
	};
	
	
	/**
	 * Unlike the default renderer, its slot targets depend on the level: level 1 gives 9 and 8,
	 * and any other level gives 11 and 10.
	 */
	public ItemFactory panoramaRenderer = new QuizAnswerPage () {
		@Override
		public int getFirstSlotCount	() { return 5; }
		@Override
		public int getSecondSlotCount	() { return 7; }

		@Override
		public int getFirstSlotTarget (int level) {
			return level == 1 ? 9 : 11;
		}

		@Override
		public int getSecondSlotTarget (int level) {
			return level == 1 ? 8 : 10;
		}
		
		@Override
		public int getThirdSlotValue	() {return 7;}
		@Override
		public int getFourthSlotValue	() 	{return 4;}
		@Override
		public int getFifthSlotValue	() 	{return 6;}
		@Override
		public int getInfoTourIndex	() 	{return 5;}
		
		@Override
		public int getTargetCount() { return 360; }
	};
	
	@Override
	public void processRequest(Request request, Response response)
			throws IOException {
		Context context = getContext();
		Responder responder = (Responder) context.get(ServiceKeys.RESPONDER_KEY);
		SuspendGuard guard  = (SuspendGuard) context.get(ServiceKeys.SUSPENDABLE);
		Session   session   = (Session) context.get (ServiceKeys.SESSION);
		// Services are read before the guard is suspended; only parameter parsing, the lookups and
		// rendering run under it.
		ResourceProvider resourceProvider = (ResourceProvider) session.get(
				ServiceKeys.RESOURCES);
		
		TourContext itemStore = session.getTourContext ();
		PageManager pageManager=(PageManager)context.get(PageConstants.name);
		DisplaySettings settings=(DisplaySettings) context.get(FontConstants.FONT_SERVICE_KEY);
		ThumbnailLookup tlk = (ThumbnailLookup) context.get(ThumbnailDefaults.THUMB_TAG);
		
		try {
			guard.suspend();
			Map externParams = parseParams (request);
			// A missing id parameter yields null here, which is passed straight to getPoi.
			String poiId= (String)externParams.get("id");

			ItemFactory renderer = defaultRenderer;

			MapLayers layers = null;
			PoiItem poi = null;

			// If the lookup fails, poi and layers stay null and the default renderer refuses the
			// page.
			try {
				poi = itemStore.getPoi (poiId);
				// The layer is found by the POI's code and is kept for the services list even when
				// its types do not select the panorama renderer.
				layers = itemStore.getLayers ().getLayer (poi.getCode());
				int[] poiTypes = layers.getTypes ();
				// The null and length checks protect the read of index 0; for example, types {360,
				// 12} pick the panorama renderer, while {12, 360} and an empty array keep the
				// default.
				if (poiTypes != null && poiTypes.length != 0 && poiTypes[0] == 360) {
					renderer = panoramaRenderer;
				}
			} catch (TourException e) {
				e.printStackTrace ();
			}
			UrlBuilder urlBuilder = (UrlBuilder) session.get (ServiceKeys.URL_BUILDER_KEY);
			
            // Layers sit in fourth position and remain null when the lookup threw before assigning
            // them.
            Object[] values = {
				resourceProvider,
				session,
				urlBuilder,
				layers,
				externParams,
				pageManager,
				settings,
	            tlk
			};
			
			ObjectArray services = new ObjectArray (values);

			try {
				responder.send (response, renderer.createComponent (poi, services));
			} catch (ResourceException e) {
				e.printStackTrace ();
				responder.writeError (response, "cannot get quiz anwser page !");
			}
		}finally{
			guard.resume();
		}
	}
}
