package app.map.alert;

import c.a.drawing.DrawingConstants;
import c.a.drawing.PenDrawer;
import app.core.filter.FilterKeys;
import app.core.filter.PoiFilters;
import c.a.font.DisplaySettings;
import c.a.font.FontConstants;
import app.handler.BaseRequestHandler;
import app.handler.RequestKeys;
import app.handler.TileSelector;
import app.web.page.DiaporamaHelper;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import app.core.map.MapTools;
import app.poi.PoiKeys;
import app.poi.PoiSearch;
import app.core.server.Config;
import app.core.server.Responder;
import app.core.server.ServiceKeys;
import app.core.server.Session;
import app.core.server.item.geometry.Geometry;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.store.LookupException;
import app.core.server.item.store.TourStore;
import app.core.server.render.RenderException;
import app.resources.ItemFactory;
import app.resources.NamedItem;
import app.resources.ObjectArray;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.core.server.resources.route.model.RouteModel;
import app.core.server.resources.route.step.Step;
import app.core.server.resources.route.theme.Theme;
import app.core.server.sync.SuspendGuard;
import app.core.server.url.UrlBuilder;
import app.thumb.cache.ThumbnailDefaults;
import app.thumb.cache.ThumbnailLookup;
import app.core.util.tour.TourData;
import framework.web.Context;
import framework.web.http.Request;
import framework.web.http.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A servlet that prints the map view of a tour. A copy of the base tour
 * data is built and cached once per tour id.
 */
public class TourMapServlet extends BaseRequestHandler {

	@Override
	public void processRequest(Request request, Response response)
	throws LookupException, RenderException, IOException {
		Context context = getContext();
		Responder responder = (Responder) context.get(ServiceKeys.RESPONDER_KEY);
		SuspendGuard suspendGuard = (SuspendGuard) context.get(ServiceKeys.SUSPEND_KEY);
		TileSelector tiles = (TileSelector) context.get(RequestKeys.SESSION_CONTEXT_KEY);
		HashMap tileCache = (HashMap) context.get (ServiceKeys.TILE_CACHE_KEY);
		Session session = (Session) context.get (ServiceKeys.SESSION_KEY);
		ResourceProvider resourceProvider = (ResourceProvider) session.get(ServiceKeys.RESOURCE_KEY);
		// The map renderer comes from the session, so each session can supply its own.
		ItemFactory renderer = getMapRenderer (session);
		TourStore itemStore = session.getTourStore ();
		try {
			suspendGuard.suspend();
			Map externParams = parseParams (request);
			ObjectList contextParam = buildMapPage(context, resourceProvider, session, externParams);
			String key = (String) externParams.get ("tourId");
	        // For example, tourId "t3" gives the cache key "MVD-t3", and a missing tourId gives
	        // "MVD-null".
	        String baseKey = "MVD"+"-"+key;
            // The base tour data is read from the shared tile cache under the
            // DrawingConstants.DEFAULT_COLOR key and is only read here.
            TourData session1Base = (TourData) tileCache.get (DrawingConstants.DEFAULT_COLOR);
			
			TourData tour = (TourData) tileCache.get(baseKey);
			// A copy is built and stored only on the first request for a tour id. Later requests
			// reuse the cached copy as is.
			if(tour == null) {
				tour = cloneTour(session1Base);
				Config config = (Config) session.get(ServiceKeys.CONFIG_KEY);
				// storeTour receives the copy, so the base tour data in the cache is not passed to
				// it.
				MapTools.storeTour(key, session, tour, itemStore.getLayers(), config, DiaporamaHelper.typeCodes);
				tileCache.put(baseKey, tour);
			} 
			NamedItem section1 = (NamedItem) tiles.resolveRoute (baseKey, null, -1.0F, renderer, contextParam);
			responder.send (response, section1);
			
			//draw geometry
			PoiItem poiItem=itemStore.getItem(key);
			// Drawing needs both the flag and a non-null geometry.
			if(poiItem.hasGeometry()){
			    Geometry geom=poiItem.getGeometry();
			    if(geom!=null){
			        PenDrawer pDrawer = (PenDrawer) context.get( DrawingConstants.DEFAULT_FONT);
			        pDrawer.drawLine(geom.getX(), geom.getY(), geom.getWidth(), geom.getHeight());
			    }
			}
		} finally {
			suspendGuard.resume();
		}
	}

	/**
	 * Builds new tour data sharing the theme, options, flags and extras of the given tour. The
	 * step array is new but holds the same Step objects, and the engine is always a fresh
	 * RouteModel. Copying order does not matter, since each index is written independently.
	 */
	public final TourData cloneTour(TourData tour) {
		Step[] steps = tour.getCore().getSteps();
		Step[] newSteps = new Step[steps.length];
		for(int i=steps.length-1; i>=0; i--) {
			newSteps[i] = steps[i];
		}

		if(tour.getRoute().getEngine() instanceof RouteModel) {
			new RouteModel();
		}

		Theme newTheme = tour.getRoute().getTheme();
		RouteModel newEngine = new RouteModel();

		return new TourData(newEngine, newTheme,
				newSteps,
				tour.getRoute().getOptions(),
				tour.getRoute().getFlags(),
				tour.getRoute().getExtras());
	}

	public ObjectList buildMapPage(Context context, ResourceProvider resourceProvider, Session session, Map externParams) {
		PoiSearch poiSearcher = (PoiSearch) context.get( PoiKeys.poiKey );
        PageManager pageManager =(PageManager)context.get(PageConstants.name);
        DisplaySettings settings =(DisplaySettings) context.get(FontConstants.FONT_SERVICE_KEY);
        UrlBuilder urlBuilder =(UrlBuilder) session.get(ServiceKeys.URL_BUILDER_KEY);
        ThumbnailLookup tlk = (ThumbnailLookup) context.get(ThumbnailDefaults.thumbTag);
        // The tenth entry, the session filters, appears only in the map page context.
        PoiFilters tagsSrc = (PoiFilters) session.get( FilterKeys.FILTERS_KEY );
        
        Object[] values={resourceProvider,
    			session,
    			session.getTourStore (),
    			externParams,
    			poiSearcher,
    			pageManager,
    			settings,
    			urlBuilder,
                tlk,
                tagsSrc
    			};
    	
		return new ObjectArray(values);
	}
	
	public ItemFactory getMapRenderer(Session session) {
		return (ItemFactory) session.get (ServiceKeys.MAP_RENDERER_KEY);
	}
}
