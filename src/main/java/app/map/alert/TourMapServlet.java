/*
 * Renders the map view of one tour and then draws its geometry. processRequest reads the tour id
 * from the "tourId" parameter and keeps one TileView per tour in the shared view registry, under
 * "MVD-" followed by that id. On first use the view is built by cloneTour from the main view and
 * filled by MapTools.storeTour before it is registered; later requests reuse the registered view.
 * The TileSelector loads the map page for that key with the session's ItemFactory and the services
 * from buildMapPage, and all of this runs between suspend and resume on the guard.
 */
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
import app.core.ServiceKeys;
import app.core.Session;
import app.core.data.model.geometry.Geometry;
import app.core.server.item.poi.PoiItem;
import app.core.data.tour.TourException;
import app.core.data.tour.TourContext;
import app.core.request.RequestException;
import app.resources.ItemFactory;
import app.resources.ObjectArray;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.core.platform.resources.map.position.DefaultPosition;
import platform.core.ui.map.items.MapItem;
import app.core.render.map.zoom.ZoomLevel;
import app.core.server.sync.SuspendGuard;
import app.core.server.url.UrlBuilder;
import app.thumb.cache.ThumbnailDefaults;
import app.thumb.cache.ThumbnailLookup;
import app.ui.map.TileView;
import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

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
	throws TourException, RequestException, IOException {
		Context context = getContext();
		Responder responder = (Responder) context.get(ServiceKeys.RESPONDER_KEY);
		SuspendGuard suspendGuard = (SuspendGuard) context.get(ServiceKeys.SUSPENDABLE);
		TileSelector tiles = (TileSelector) context.get(RequestKeys.SESSION_CONTEXT_KEY);
		HashMap viewRegistry = (HashMap) context.get (ServiceKeys.VIEW_REGISTRY);
		Session session = (Session) context.get (ServiceKeys.SESSION);
		ResourceProvider resourceProvider = (ResourceProvider) session.get(ServiceKeys.RESOURCES);
		// The renderer comes from the session's ITEM_FACTORY entry through getMapRenderer, a
		// public method that subclasses can override.
		ItemFactory renderer = getMapRenderer (session);
		TourContext itemStore = session.getTourContext ();
		try {
			suspendGuard.suspend();
			Map externParams = parseParams (request);
			ObjectList contextParam = buildMapPage(context, resourceProvider, session, externParams);
			String key = (String) externParams.get ("tourId");
	        // Example: tourId "42" gives the key "MVD-42"; a missing tourId gives "MVD-null",
	        // since Java string concatenation prints null as text.
	        String baseKey = "MVD"+"-"+key;
            // The base tour data is read from the shared view registry under the
            // ServiceKeys.MAIN_VIEW_ID key, the main view, and is only read here.
            TileView baseView = (TileView) viewRegistry.get (ServiceKeys.MAIN_VIEW_ID);
			
			TileView tour = (TileView) viewRegistry.get(baseKey);
			// The view is put into the registry only after storeTour returns, so an exception from
			// storeTour leaves nothing cached under this key.
			if(tour == null) {
				tour = cloneTour(baseView);
				Config config = (Config) session.get(ServiceKeys.CONFIG_KEY);
				MapTools.storeTour(key, session, tour, itemStore.getLayers(), config, DiaporamaHelper.typeCodes);
				viewRegistry.put(baseKey, tour);
			} 
			// The page is sent before the geometry is drawn, so the line drawing below happens
			// after send returns.
			responder.send (response, tiles.loadMapPage (baseKey, null, -1.0F, renderer, contextParam));
			
			//draw geometry
			PoiItem poiItem=itemStore.getPoi(key);
			if(poiItem.hasGeometry()){
			    Geometry geom=poiItem.getGeometry();
			    if(geom!=null){
			        PenDrawer pDrawer = (PenDrawer) context.get( DrawingConstants.PEN_DRAWER);
			        // The line runs from the corner (x, y) to (x + width, y + height); for
			        // example, x 10, y 20, width 5 and height 3 give a line to (15, 23).
			        pDrawer.drawLine(geom.getX(), geom.getY(), geom.getX() + geom.getWidth(), geom.getY() + geom.getHeight());
			    }
			}
		} finally {
			suspendGuard.resume();
		}
	}

	/**
	 * Builds new tour data sharing the theme, options, flags and extras of the given tour. The
	 * step array is new but holds the same MapItem objects, and the engine is always a fresh
	 * DefaultPosition. Copying order does not matter, since each index is written independently.
	 */
	public final TileView cloneTour(TileView tour) {
		MapItem[] steps = tour.getTemplate().getItems();
		MapItem[] newSteps = new MapItem[steps.length];
		for(int i=steps.length-1; i>=0; i--) {
			newSteps[i] = steps[i];
		}

		if(tour.getSettings().getCenter() instanceof DefaultPosition) {
			new DefaultPosition();
		}

		ZoomLevel newTheme = tour.getSettings().getZoomLevel();
		DefaultPosition newEngine = new DefaultPosition();

		return new TileView(newEngine, newTheme,
				newSteps,
				tour.getSettings().isFixed(),
				tour.getSettings().getHeight(),
				tour.getSettings().isFixed());
	}

	/**
	 * Builds ten services for the map page. Unlike the other pages in this package, it appends the
	 * session's PoiFilters last, and that entry can be null when the session holds no filters.
	 */
	public ObjectList buildMapPage(Context context, ResourceProvider resourceProvider, Session session, Map externParams) {
		PoiSearch poiSearcher = (PoiSearch) context.get( PoiKeys.poiKey );
        PageManager pageManager =(PageManager)context.get(PageConstants.name);
        DisplaySettings settings =(DisplaySettings) context.get(FontConstants.FONT_SERVICE_KEY);
        UrlBuilder urlBuilder =(UrlBuilder) session.get(ServiceKeys.URL_BUILDER_KEY);
        ThumbnailLookup tlk = (ThumbnailLookup) context.get(ThumbnailDefaults.THUMB_TAG);
        PoiFilters tagsSrc = (PoiFilters) session.get( FilterKeys.FILTERS_KEY );
        
        Object[] values={resourceProvider,
    			session,
    			session.getTourContext (),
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
		return (ItemFactory) session.get (ServiceKeys.ITEM_FACTORY);
	}
}
