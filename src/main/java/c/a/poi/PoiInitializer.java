package c.a.poi;

import app.core.AppEnvironment;
import app.core.ServiceKeys;
import app.core.Session;
import c.a.o.i.b.ItemProvider;
import c.a.o.i.b.PoiIndex;
import app.core.server.item.layer.ItemLookup;
import core.platform.server.ServiceException;
import app.util.log.Log;

import d.a.Plugin;
import d.a.PluginContext;
import web.server.Context;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Initializer for the POIs
 *
 */
public class PoiInitializer implements Plugin, Session.Listener {


	/**
	 * Hook to wrap the category filter, returned unchanged by default
	 */
	public ItemLookup wrapCategoryFilter(ItemLookup categoryFilter) {
		// Subclasses may return a decorated filter; PoiSearchHelper receives whatever is returned.
		return categoryFilter;
	}

	/**
	 * Creates the POI data source provider; subclasses provide it
	 */
	public ItemProvider createPoiCategory(Session session) {
		// Throws NullPointerException unless overridden; this base never returns null, so the
		// DefaultSourceFactory fallback in PoiSearchHelper is not reached from here.
		throw null;
	}

	public PoiInitializer() {
		//nothing to do
	}
	
	@Override
	public void onStart(Session sessionContext) throws Session.InitException {
		long lastTime = System.currentTimeMillis(); 
		
		// Only ServiceException becomes InitException. A missing POIRequestRadius or a non-numeric
		// id throws an unwrapped runtime exception.
		try {
			Context serviceRegistry = (Context) sessionContext .get(ServiceKeys.SERVICE_REGISTRY);
			
			Locale locale = (Locale) serviceRegistry.get(ServiceKeys.LOCALE);
			AppEnvironment context = (AppEnvironment) sessionContext.get(ServiceKeys.ENVIRONMENT);
			PoiIndex tourEngine = (PoiIndex) serviceRegistry.get(ServiceKeys.TOUR);
			
			//get the requested search radius
			float requestedProximityRadius = Float.valueOf(sessionContext.getParameter("POIRequestRadius")).floatValue();
			
			//create the POI data source provider
			ItemProvider poiCategory = createPoiCategory(sessionContext);
			
			//read the category ids to avoid around me
			int[] catIds = null;
			// catIds stays null when absent or empty. "3,7" gives {3, 7}; "3,,7" also gives {3, 7}
			// because StringTokenizer skips empty tokens; "3, 7" throws NumberFormatException.
			String sCatIds = sessionContext.getParameter("catIdsToAvoidInAroundMe");
			if (sCatIds!=null && sCatIds.length()>0) {
				StringTokenizer st = new StringTokenizer(sCatIds,",");
				catIds = new int[st.countTokens()];
				int i =0;
				while (st.hasMoreTokens()) {
					catIds[i] = Integer.valueOf(st.nextToken()).intValue();
					i++;
				}
			}
			
			ItemLookup categoryFilter = wrapCategoryFilter(sessionContext.getCategoryFilter());
			
			//build poiSearchHelper
			PoiSearchHelper poiSearchHelper = new PoiSearchHelper(
															context,
															categoryFilter,
															locale,
															poiCategory,
															sessionContext.getResourceCache(),
															20,5 );
			// Registered before onPoiReady, so the hook can look it up.
			serviceRegistry.put("POI_ISP",poiSearchHelper);
			
			//hand the search engine to the POI index
			tourEngine.setTourContext(poiSearchHelper.getEngine());
			
			// Runs after registration and after the tour context is set, but before the request is
			// queued.
			onPoiReady(sessionContext,serviceRegistry,requestedProximityRadius,poiSearchHelper);
			
			
			Vector responses = (Vector) sessionContext.get(ServiceKeys.RESULTS);
			if (responses!=null) {
				// Index 0 puts the POI request first; threshold -1. Nothing is queued when there
				// is no RESULTS vector.
				responses.insertElementAt(poiSearchHelper.createRequest(requestedProximityRadius,-1,catIds), 0);
			}
		} catch (ServiceException e) {
			throw new Session.InitException(e);
		}
		
		if (Log.getInstance().isEnabled()) {
			Log.getInstance().log("POI lastInit in : "+ (System.currentTimeMillis() - lastTime) + " ms", 2);
		}
	}

	/**
	 * Empty by default; subclasses override it.
	 */
	public void onPoiReady(Session sessionContext, Context serviceRegistry, float requestedProximityRadius, PoiSearchHelper poiSearchHelper) {
		
	}
	
	@Override
	public void onInit(PluginContext context) {
		long lastTime = System.currentTimeMillis(); 
		Session sessionContext = (Session) context.getRegistry().get(ServiceKeys.SESSION);
		
		//set the TOP categories to flatten
		String sCatIds = sessionContext.getParameter("POIsTopCatIds");
		// Fills the static list shared by every TopCategoryFilter. It is set in onInit, before
		// onStart builds the helper, and is left unchanged when the parameter is absent.
		if (sCatIds!=null && sCatIds.length()>0) {
			StringTokenizer st = new StringTokenizer(sCatIds,",");
			PoiSearchHelper.topCategoryIds = new int[st.countTokens()];
			int i =0;
			while (st.hasMoreTokens()) {
				PoiSearchHelper.topCategoryIds[i] = Integer.valueOf(st.nextToken()).intValue();
				i++;
			}
		}
		
		// store that we are interested in onStart
		sessionContext.addListener(this);
		if (Log.getInstance().isEnabled()) {
			Log.getInstance().log("POI init in : "+ (System.currentTimeMillis() - lastTime) + " ms", 2);
		}
	}
}
