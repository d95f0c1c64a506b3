package app.init;

import app.svg.SvgLayer;
import app.web.page.MapPage;
import bootstrap.api.Initializer;
import bootstrap.api.Registry;
import bootstrap.api.StartupContext;
import platform.core.AppEnvironment;
import platform.core.ServiceKeys;
import platform.core.Session;
import platform.core.assets.Repository;
import platform.core.data.lookup.ItemLookup;
import platform.core.data.query.Criteria;
import platform.core.data.query.Query;
import platform.core.data.result.ResultList;
import platform.core.data.tour.DataException;
import platform.core.data.tour.TourContext;
import app.resources.ResourceProvider;
import platform.core.ui.map.Layer;
import platform.core.ui.map.cluster.Clusterer;
import platform.core.ui.map.drawing.DefaultItemRenderer;
import platform.core.ui.map.drawing.ItemRenderer;
import platform.core.ui.map.items.MapItem;
import platform.core.ui.map.layer.route.LayerGroup;
import platform.core.ui.map.layer.route.RouteLayer;
import platform.core.ui.map.render.slides.SlideshowLayer;
import platform.core.ui.map.style.MapStyle;
import platform.debug.trace.Tracer;
import platform.keys.TourKeys;
import app.poi.PoiKeys;
import app.poi.PoiSearch;
import app.poi.PoiSearchHandler;
import c.a.poi.PoiSearchHelper;
import platform.state.StateKeys;
import platform.state.init.InitState;
import platform.viewer.map.MapTour;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

/**
 * cette classe regroupe tous les pré-compléments d'initialisation à apporter
 * lors de la création de la session.
 * <b>normalement en relation avec les différents contraintes associés à Paprika</b>
 */
public class PaprikaAppInitializer implements Initializer, Session.Listener {

	/**
	 * Only stores a fresh init state and registers as listener; all map setup waits for
	 * onSessionReady.
	 */
	@Override
	public void init(StartupContext context) {
		long tmpsDebutApp = System.currentTimeMillis();
		Session session = (Session) context.getRegistry().get(ServiceKeys.SESSION);
		session.put(StateKeys.INIT_STATE, InitState.Factory.create());
		session.addListener(this);

		// Elapsed time is logged at level 2, and only when tracing is enabled.
		if (Tracer.getInstance().isEnabled()) {
			Tracer.getInstance().log("parprika2 app init in : "
					+ (System.currentTimeMillis() - tmpsDebutApp) + " ms", 2);
		}
	}

	/**
	 * Expects TOURS to hold DEFAULT_TOUR and MAIN_LAYERS to be present; SECOND_LAYERS may be null
	 * and is then skipped.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public void onSessionReady(Session session) {
		final Registry services = (Registry) session
				.get(ServiceKeys.SERVICES);
		final MapStyle [] itineraires = (MapStyle[]) services.get(ServiceKeys.STYLES);
		//
		// Gestion de la carte
		//
		final Map tours = (Map) services.get(ServiceKeys.TOURS);
		final MapTour defaultTour = (MapTour) tours.get(ServiceKeys.DEFAULT_TOUR);
		// With several styles the last one wins, e.g. three styles applies index 2; a null or
		// empty array keeps the tour's current style.
		if (itineraires != null && itineraires.length > 0){// on prend en compte le dernier examplaire de la collection
			defaultTour.getView().setStyle(itineraires[itineraires.length - 1],false);
		}
		final MapPage mapPage = new MapPage();
		session.put(ServiceKeys.MAP_PAGE,mapPage);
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
		final MapItem[] items = defaultTour.getModel().getItems();
		// Overwrites slots of the array returned by getItems; it needs at least 9 entries or this
		// throws ArrayIndexOutOfBoundsException.
		items[4] = new RouteLayer.PrimaryItem("iti");
		items[8] = new RouteLayer.SecondaryItem("iti");

		final ItemRenderer ir = defaultTour.getView().getItemRenderer();

		ItemRenderer itemRenderer = null;
		// A DefaultItemRenderer is replaced by a new instance, so the render tour gets its own;
		// any other renderer is reused as is.
		if (ir instanceof DefaultItemRenderer) {
			itemRenderer = new DefaultItemRenderer();
		} else {
			itemRenderer = ir;
		}

		MapStyle style = defaultTour.getView().getStyle();
		// copie des items du tour par défaut
		final MapItem[] tourItems = defaultTour.getModel().getItems();
		// New array holding the same MapItem references: replacing an entry in one array leaves
		// the other alone, but the items themselves are shared.
		final MapItem[] renderItems = new MapItem[tourItems.length];

		for (int i = tourItems.length - 1; i >= 0; i--) {
			renderItems[i] = tourItems[i];
		}
		final MapTour tour = new MapTour(itemRenderer, style, renderItems, defaultTour
				.getView().getOrigin(), defaultTour.getView().getScale(), defaultTour
				.getView().getOptions());

		tours.put(TourKeys.RENDER_TOUR, tour);

		final AppEnvironment env = (AppEnvironment) session.get(ServiceKeys.ENVIRONMENT);

		final TourContext context = session.getTourContext();

		final String appName = env.getAppName();

		//
		// Itinéraire : création du layer svg
		//
		final SvgLayer tourSvg = new SvgLayer(
				(Repository) session.get(ServiceKeys.REPOSITORY), appName,
				context, (Clusterer) session
						.get(ServiceKeys.CLUSTERER), session, (ResourceProvider )session.get(ServiceKeys.RESOURCE_PROVIDER));
		// Stored in the services registry, not in the session.
		services.put(ServiceKeys.SVG_LAYER, tourSvg);
		//
		// calcul du trackKey
		//
		final ItemLookup lookup = ((PoiSearchHelper)services.get("POI_ISP")).getLookup();
		// Goes through the public createRenderer so a subclass can supply another PoiSearch.
		final PoiSearch poiSearch = createRenderer(session, services, context,
				env, (Locale) services.get(ServiceKeys.LOCALE), (Map) services
						.get(ServiceKeys.DEFAULT_ICONS));
		services.put(PoiKeys.poiKey, poiSearch);
		String trackId = null;
		try{
			// recherche d'une trace
			final Criteria.Matcher matcher = new Criteria.Matcher() {
				@Override
				public boolean matchesType(int type) {
					return type == 1200;
				}

				@Override
				public boolean matchesSubType(int type) {
					return type == 1200;
				}
			};
			final Query query = lookup.newQuery();
			query.getCriteria().add(matcher, true);
			final ResultList iterableTracks = session.getTourContext().query(query);
			// Only the first result's id is kept; an empty or null result leaves trackId null.
			if (iterableTracks != null && iterableTracks.size() != 0){
				trackId = iterableTracks.iterator().next().getId();
			}
		}catch(DataException ex){}
		// Always stored: null when no track was found or the query threw DataException.
		session.put(AppKeys.trackKey, trackId);
		// Style flag starts false for every new session.
		session.put(AppKeys.styleKey, new Boolean(false));
	}
	
	public PoiSearch createRenderer(Session session,Registry services,TourContext context,AppEnvironment env,Locale locale,Map defaultIcons){
		return new PoiSearchHandler(session, services, env, context,locale, defaultIcons);	
	}
}
