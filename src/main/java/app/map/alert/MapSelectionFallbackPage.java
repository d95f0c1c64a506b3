/*
 * Map selection handler built on IfoiHighlightHandler. processRequest lets the parent handle the
 * request first, then asks the page manager for bounds adjacent to the tracked position, given the
 * session's search id, grid id and map configuration. When bounds come back, it draws a line
 * across them with the context's pen. buildRequestContext supplies the parent with the resources,
 * session, parameters and rendering services as one array.
 */
package app.map.alert;

import c.a.drawing.DrawingConstants;
import c.a.drawing.PenDrawer;
import c.a.font.DisplaySettings;
import c.a.font.FontConstants;
import app.handler.IfoiHighlightHandler;
import app.init.AppKeys;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import app.core.options.MapOptionKeys;
import app.core.options.MapOptions;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.platform.content.item.geo.Bounds;
import app.core.platform.content.item.geo.config.MapConfig;
import app.resources.ObjectArray;
import app.resources.ResourceProvider;
import app.resources.ObjectList;
import app.core.platform.util.MapConfigKeys;
import app.poi.PoiKeys;
import app.poi.PoiSearch;
import app.thumb.cache.ThumbnailDefaults;
import app.thumb.cache.ThumbnailLookup;
import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

import java.io.IOException;
import java.util.Map;

public class MapSelectionFallbackPage extends IfoiHighlightHandler {

	@Override
	public void processRequest(Request req_, Response resp_) throws IOException {
		// The parent's handling runs before the extra drawing below.
		super.processRequest(req_, resp_);
		Context cx = getContext();
		Session s = (Session) cx.get(ServiceKeys.SESSION);
		PageManager pageManager = (PageManager) cx.get(PageConstants.name);
		String gridKey = (String) s.get(AppKeys.gridKey);
		String poiList = (String) s.get(PoiKeys.searchKey);
		Bounds bounds = pageManager.getAdjacent(s.getTracker(), poiList, gridKey,
				(MapConfig)cx.get(MapConfigKeys.MAP_CONFIG));
		// No line is drawn when getAdjacent returns null.
		if(bounds != null) {
			PenDrawer pen = (PenDrawer)cx.get(DrawingConstants.PEN_DRAWER);
			// The line runs diagonally from the minimum corner to the maximum one, so bounds 0..10
			// by 0..4 give a line from (0, 0) to (10, 4).
			pen.drawLine(bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMaxY());
		}
	}

	@Override
	public ObjectList buildRequestContext(Context cx_, 
								   	  Session s_, 
								   	  ResourceProvider res_, 
								   	  Map params_) {
		PoiSearch poiSearch = (PoiSearch)cx_.get(PoiKeys.poiKey);
		PageManager pageManager = (PageManager) cx_.get(PageConstants.name);
		DisplaySettings displaySettings = (DisplaySettings) cx_.get(FontConstants.FONT_SERVICE_KEY);
		ThumbnailLookup thumbLookup = (ThumbnailLookup) cx_.get(ThumbnailDefaults.THUMB_TAG);
		MapOptions options = (MapOptions)s_.get(MapOptionKeys.OPTIONS);
		
		// Eight values in this fixed order for the parent's rendering; the map options are
		// whatever the session holds under MapOptionKeys.OPTIONS.
		return new ObjectArray(new Object[] {res_, s_, params_, displaySettings, poiSearch, pageManager, thumbLookup, options});		
	}
}
