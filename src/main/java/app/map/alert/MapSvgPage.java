/*
 * Prepares a map view of the POIs under the session's search id and returns an empty HTML page.
 * processRequest builds or reuses a TileView through createMapHolder, registers it in the
 * context's view registry under mapId, reads the plugin geometry from session parameters and logs
 * it. createMapHolder copies the main view's settings, lays out the layers and fills the POI layer
 * from buildFoiLayer, which keeps only published, accessible child POIs. Views are cached per
 * search id in mapCache.
 */
package app.map.alert;

import app.handler.BaseRequestHandler;
import app.init.AppKeys;
import app.core.platform.DataService;
import app.core.server.Responder;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.tour.model.PoiList;
import app.core.tour.model.PoiDetails;
import app.core.server.item.poi.PoiItem;
import app.core.platform.content.source.ListPoiSource;
import app.core.platform.content.source.PoiSource;
import app.core.data.tour.TourException;
import app.core.data.tour.TourContext;
import app.core.util.KeyGenerator;
import app.resources.NamedItem;
import app.core.platform.resource.map.draw.factory.LayerFactory;
import app.core.render.map.zoom.ZoomLevel;
import platform.core.ui.map.items.MapItem;
import app.core.platform.resource.map.layer.ServiceLayer;
import app.core.platform.resources.map.position.DefaultPosition;
import app.core.platform.resources.map.position.Position;
import app.core.server.sync.SuspendGuard;
import app.util.log.Log;
import app.poi.PoiKeys;
import app.ui.map.TileView;
import app.ui.map.MapSpec;
import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MapSvgPage extends BaseRequestHandler {

	/**
	 * Generated once when the class loads, so every request and every instance registers its view
	 * under the same key.
	 */
	public static final String mapId = KeyGenerator.newKey();
	/**
	 * Keyed by the session's search id, which may be null. Each engine, and so each session, has
	 * its own handler; a holder built for an id with steps is reused for every later request
	 * with that id in the session.
	 */
	public HashMap<String, TileView> mapCache = new HashMap<>();
	/**
	 * Created lazily from the session of the first buildFoiLayer call, the session of this
	 * handler's engine.
	 */
	public DataService dataService = null;

	@Override
	public void processRequest(Request req, Response resp) throws IOException {
		Context cx = getContext();
		Responder pw = (Responder) cx.get(ServiceKeys.RESPONDER_KEY);
		SuspendGuard suspender = (SuspendGuard) cx.get(ServiceKeys.SUSPENDABLE);
		Session s = (Session) cx.get(ServiceKeys.SESSION);
		
		try {
			suspender.suspend();
			
			Map attrs = (Map) cx.get(ServiceKeys.VIEW_REGISTRY);
			// Also sets AppKeys.poiSourceKey in the context as a side effect.
			TileView holder = createMapHolder(cx);
			attrs.put(mapId, holder);
			MapSpec mp = new MapSpec(mapId, null, -1.0F);
			
			String viewWidthS = s.getParameter("viewWidth");
			// viewWidth and viewHeight have no fallback: Integer.parseInt throws
			// NumberFormatException when they are missing or not numeric.
			int viewWidth = Integer.parseInt(viewWidthS);
			String mapPluginWidthS = s.getParameter("mapPluginWidth");
			// Plugin width and height fall back to the view size when absent or empty; top and
			// left below fall back to 0.
			int mapPluginWidth = (mapPluginWidthS != null && mapPluginWidthS.length()>0) ? Integer.parseInt(mapPluginWidthS) : viewWidth;
			
			String viewHeightS = s.getParameter("viewHeight");
			int viewHeight = Integer.parseInt(viewHeightS);
			String mapPluginHeightS = s.getParameter("mapPluginHeight");
			int mapPluginHeight = (mapPluginHeightS != null && mapPluginHeightS.length()>0) ? Integer.parseInt(mapPluginHeightS) : viewHeight;
			
			String mapPluginTopS = s.getParameter("mapPluginTop");
			int mapPluginTop = (mapPluginTopS != null && mapPluginTopS.length()!=0) ? Integer.parseInt(mapPluginTopS) : 0;
			
			String mapPluginLeftS = s.getParameter("mapPluginLeft");
			int mapPluginLeft = (mapPluginLeftS != null && mapPluginLeftS.length()!=0) ? Integer.parseInt(mapPluginLeftS) : 0;
			
			Log logger = Log.getInstance();
			// With top 0, left 0, an 800x600 plugin and an 800x600 view, this reads
			// UAR0x0x800x600x800x600xxcm.svg?MVD_ID= followed by mapId; the layer and mpp parts
			// are added only when the MapSpec reports them.
			String log = "UAR"+mapPluginTop+"x"+mapPluginLeft+"x"+mapPluginWidth+"x"+mapPluginHeight+"x"+viewWidth+"x"+viewHeight+"xxcm.svg?MVD_ID="+mapId+
				(mp.getLayer()!= null && mp.getLayer().length() != 0 ? "&layer="+mp.getLayer() : "")+
				(mp.getMpp() != null ? "&mpp="+mp.getMpp() : "");
			logger.log(log);
			
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
			stringBuffer.append("</head><body>");
			stringBuffer.append("</body></html>");
			// The response body is an empty page; the view prepared above is only placed in the
			// view registry, not written here.
			pw.send(resp, new NamedItem(stringBuffer.toString(), null));
			
		}  finally {
			suspender.resume();
		}
	}
	
	/**
	 * A cache hit returns early; AppKeys.poiSourceKey is set in the context to the holder's POI
	 * source either way.
	 */
	public final synchronized TileView createMapHolder(Context cx_) {
		Session s = (Session) cx_.get(ServiceKeys.SESSION);
		String id = (String) s.get(PoiKeys.searchKey);
		// The method is synchronized on the handler, so this cache check and the put below are not
		// interleaved by concurrent requests.
		if(mapCache.get(id) != null) {
			// Index 2 of the cached view's items must be the ServiceLayer placed there when the
			// view was built.
			cx_.put(AppKeys.poiSourceKey, ((ServiceLayer) mapCache.get(id).getTemplate().getItems()[2]).getSource());
			return mapCache.get(id);
		}
		
		TileView holder = (TileView) ((Map)cx_.get(ServiceKeys.VIEW_REGISTRY)).get(ServiceKeys.MAIN_VIEW_ID);
		Position prj = holder.getSettings().getCenter();
		// Only a DefaultPosition is replaced with a fresh instance; any other projection is
		// shared with the session's map.
		if(prj instanceof DefaultPosition)
			prj = new DefaultPosition();
	
		ZoomLevel extent = holder.getSettings().getZoomLevel();
		PoiSource source = null;
		int ix =0;
		// Twenty-two slots: category and label layers for cf at 0 and 21, for pois at 1 and 3, and
		// the POI service layer at 2; slots 4 to 20 stay null.
		MapItem[] layers = new MapItem[22];

		layers[ix++] = new LayerFactory.CategoryLayer("cf");
		layers[21] = new LayerFactory.LabelLayer("cf");
		
		layers[ix++] = new LayerFactory.CategoryLayer("pois");

		layers[ix++] = null;  // fois layer
		layers[ix++] = new LayerFactory.LabelLayer("pois");

		// A null search id is passed to getPoi as is; a failed lookup yields an empty source
		// rather than an exception.
		source = buildFoiLayer(id, s);
		layers[2] = new ServiceLayer(source);
		
		
		cx_.put(AppKeys.poiSourceKey, source);

		// The new view keeps the main view's zoom level, centre, height and fixed flag; only the
		// projection may be a fresh instance.
		TileView holder_ = new TileView(prj, extent, layers,
				holder.getSettings().getCenter(), holder.getSettings().getHeight(),holder.getSettings().isFixed());	
		// Only views with at least one POI are cached, so an empty result is rebuilt on the next
		// request for that id.
		if(source.iterator().hasNext())
			mapCache.put(id, holder_);
		
		return holder_;
	}
	
	/**
	 * Collects, in list order, the details of the entries in reference list 1 of the POI that are
	 * published and accessible through dataService; a missing POI or a failed POI lookup gives an
	 * empty source. Three references, of which one is unpublished and one throws on lookup, give a
	 * source with one item.
	 */
	public final PoiSource buildFoiLayer(String nodeId_, Session s_){
		TourContext tourService = s_.getTourContext();
		if(dataService == null)
			dataService = new DataService(s_);
		
		List items = new LinkedList();
		
		PoiItem poi;
		try {
			poi = tourService.getPoi(nodeId_);
		} catch(TourException e) {
			e.printStackTrace();
			return new ListPoiSource(items);
		}
		if(poi == null) return new ListPoiSource(items);
		
		PoiList childrenNodes = poi.getRefList(1);
		for(int i=0 ; i<childrenNodes.size() ; i++){
			PoiDetails details;
			try {
				details = tourService.getDetails(childrenNodes.get(i).getId());
			} catch(TourException e) {
				e.printStackTrace();
				// A failed details lookup skips only that entry; the rest are still checked.
				continue;
			}
			if(details.isPublished() && dataService.isAccessible(details.getId())){
				items.add(details);
			}
		}
		
		return new ListPoiSource(items);
	}
	

}
