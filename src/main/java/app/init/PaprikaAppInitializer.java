package app.init;

import app.svg.SvgLayer;
import app.web.page.MapPage;
import d.a.Plugin;
import web.server.Context;
import d.a.PluginContext;
import app.core.AppEnvironment;
import app.core.ServiceKeys;
import app.core.Session;
import platform.core.assets.Repository;
import app.core.server.item.layer.ItemLookup;
import app.core.server.item.query.TagFilters;
import app.core.server.item.query.ItemQuery;
import app.core.server.item.result.ResultSet;
import app.core.data.tour.TourException;
import app.core.data.tour.TourContext;
import app.resources.ResourceProvider;
import platform.core.ui.map.Layer;
import platform.core.ui.map.cluster.Clusterer;
import app.core.platform.resources.map.position.DefaultPosition;
import app.core.platform.resources.map.position.Position;
import platform.core.ui.map.items.MapItem;
import platform.core.ui.map.layer.route.LayerGroup;
import platform.core.ui.map.layer.route.RouteLayer;
import platform.core.ui.map.render.slides.SlideshowLayer;
import app.core.render.map.zoom.ZoomLevel;
import app.util.log.Log;
import platform.keys.TourKeys;
import app.poi.PoiKeys;
import app.poi.PoiSearch;
import app.poi.PoiSearchHandler;
import c.a.poi.PoiSearchHelper;
import platform.state.StateKeys;
import platform.state.init.InitState;
import app.ui.map.TileView;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

/**
 * cette classe regroupe tous les pré-compléments d'initialisation à apporter
 * lors de la création de la session.
 * <b>normalement en relation avec les différents contraintes associés à Paprika</b>
 */
public class PaprikaAppInitializer implements Plugin, Session.Listener {

	/**
	 * Only stores a fresh init state and registers as listener; all map setup waits for
	 * onStart.
	 */
	@Override
	public void onInit(PluginContext context) {
		long tmpsDebutApp = System.currentTimeMillis();
		Session session = (Session) context.getRegistry().get(ServiceKeys.SESSION);
		session.put(StateKeys.INIT_STATE, InitState.Factory.create());
		session.addListener(this);

		// Elapsed time is logged at level 2, and only when tracing is enabled.
		if (Log.getInstance().isEnabled()) {
			Log.getInstance().log("parprika2 app init in : "
					+ (System.currentTimeMillis() - tmpsDebutApp) + " ms", 2);
		}
	}

	/**
	 * Expects VIEW_REGISTRY to hold MAIN_VIEW_ID and MAIN_LAYERS to be present; SECOND_LAYERS may be null
	 * and is then skipped.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public void onStart(Session session) {
		final Context services = (Context) session
				.get(ServiceKeys.SERVICE_REGISTRY);
		final ZoomLevel [] zoomLevels = (ZoomLevel[]) services.get(ServiceKeys.ZOOM_LEVELS);
		//
		// Gestion de la carte
		//
		final Map viewRegistry = (Map) services.get(ServiceKeys.VIEW_REGISTRY);
		final TileView defaultTour = (TileView) viewRegistry.get(ServiceKeys.MAIN_VIEW_ID);
		// With several styles the last one wins, e.g. three styles applies index 2; a null or
		// empty array keeps the tour's current style.
		if (zoomLevels != null && zoomLevels.length > 0){// on prend en compte le dernier examplaire de la collection
			defaultTour.getSettings().setZoomLevel(zoomLevels[zoomLevels.length - 1],false);
		}
		final MapPage mapPage = new MapPage();
		session.put(ServiceKeys.ITEM_FACTORY,mapPage);
		//
		// Gestion des layers
		//
		final LayerGroup mainLayer = (LayerGroup) services.get(ServiceKeys.MAIN_LAYERS);
		final LayerGroup secondLayer = (LayerGroup) services.get(ServiceKeys.SECOND_LAYERS);
		// Slideshow layers in both groups have their slides set to null; the layers themselves
		// stay in their group.
		SlideshowLayer diaporamaLayer;
		// on vire le diaporama
		for (final Enumeration itLayers = Collections.enumeration(mainLayer.getLayers()); itLayers
				.hasMoreElements();) {
			final Layer layer = (Layer) itLayers.nextElement();
			if (layer instanceof SlideshowLayer){
				diaporamaLayer =  (SlideshowLayer) layer;
				diaporamaLayer.setSlides(null);
			}
		}
		if (secondLayer != null){
			for (final Enumeration itLayers = Collections
					.enumeration(secondLayer.getLayers()); itLayers.hasMoreElements();) {
				final Layer layer = (Layer) itLayers.nextElement();
				if (layer instanceof SlideshowLayer){
					diaporamaLayer =  (SlideshowLayer) layer;
					diaporamaLayer.setSlides(null);
				}
			}
		}
		// Both groups get a route layer named "iti", the same name used by the items placed in
		// slots 4 and 8.
		mainLayer.add(new RouteLayer("iti"));
		if (secondLayer != null){
			secondLayer.add(new RouteLayer("iti"));
		}
		final MapItem[] items = defaultTour.getTemplate().getItems();
		// Overwrites slots of the array returned by getItems; it needs at least 9 entries or this
		// throws ArrayIndexOutOfBoundsException.
		items[4] = new RouteLayer.PrimaryItem("iti");
		items[8] = new RouteLayer.SecondaryItem("iti");

		final Position ir = defaultTour.getSettings().getCenter();

		Position itemRenderer = null;
		// A DefaultPosition is replaced by a new instance, so the render tour gets its own;
		// any other renderer is reused as is.
		if (ir instanceof DefaultPosition) {
			itemRenderer = new DefaultPosition();
		} else {
			itemRenderer = ir;
		}

		ZoomLevel style = defaultTour.getSettings().getZoomLevel();
		// copie des items du tour par défaut
		final MapItem[] tourItems = defaultTour.getTemplate().getItems();
		// New array holding the same MapItem references: replacing an entry in one array leaves
		// the other alone, but the items themselves are shared.
		final MapItem[] renderItems = new MapItem[tourItems.length];

		for (int i = tourItems.length - 1; i >= 0; i--) {
			renderItems[i] = tourItems[i];
		}
		final TileView tour = new TileView(itemRenderer, style, renderItems, defaultTour
				.getSettings().getWidth(), defaultTour.getSettings().getHeight(), defaultTour
				.getSettings().isFixed());

		viewRegistry.put(TourKeys.RENDER_TOUR, tour);

		final AppEnvironment env = (AppEnvironment) session.get(ServiceKeys.ENVIRONMENT);

		final TourContext context = session.getTourContext();

		final String appName = env.getAppName();

		//
		// Itinéraire : création du layer svg
		//
		final SvgLayer tourSvg = new SvgLayer(
				(Repository) session.get(ServiceKeys.REPOSITORY), appName,
				context, (Clusterer) session
						.get(ServiceKeys.CLUSTERER), session, (ResourceProvider )session.get(ServiceKeys.RESOURCES));
		// Stored in the services registry, not in the session.
		services.put(ServiceKeys.SVG_LAYER, tourSvg);
		//
		// calcul du trackKey
		//
		final ItemLookup lookup = ((PoiSearchHelper)services.get("POI_ISP")).getCategoryFilter();
		// Goes through the public createPoiSearch so a subclass can supply another PoiSearch.
		final PoiSearch poiSearch = createPoiSearch(session, services, context,
				env, (Locale) services.get(ServiceKeys.LOCALE), (Map) services
						.get(ServiceKeys.DEFAULT_ICONS));
		services.put(PoiKeys.poiKey, poiSearch);
		String trackId = null;
		try{
			// recherche d'une trace
			final TagFilters.Predicate matcher = new TagFilters.Predicate() {
				@Override
				public boolean accepts(int type) {
					return type == 1200;
				}

				@Override
				public boolean excludes(int type) {
					return type == 1200;
				}
			};
			final ItemQuery query = lookup.createQuery();
			query.getFilters().add(matcher, true);
			final ResultSet iterableTracks = session.getTourContext().query(query);
			// Only the first result's id is kept; an empty or null result leaves trackId null.
			if (iterableTracks != null && iterableTracks.size() != 0){
				trackId = iterableTracks.iterator().next().getId();
			}
		}catch(TourException ex){}
		// Always stored: null when no track was found or the query threw TourException.
		session.put(AppKeys.trackKey, trackId);
		// Style flag starts false for every new session.
		session.put(AppKeys.styleKey, Boolean.FALSE);
	}
	
	public PoiSearch createPoiSearch(Session session,Context services,TourContext context,AppEnvironment env,Locale locale,Map defaultIcons){
		return new PoiSearchHandler(session, services, env, context,locale, defaultIcons);	
	}
}
