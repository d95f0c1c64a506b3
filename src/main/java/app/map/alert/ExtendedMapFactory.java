/*
 * Extends the map tile servlet's result with the services its rendering needs: buildResult lets
 * the parent build its list first, then wraps that list together with the POI search, page
 * manager, display settings, thumbnail lookup and the session's map options.
 */
package app.map.alert;

import c.a.font.DisplaySettings;
import c.a.font.FontConstants;
import app.handler.MapTileServlet;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import app.core.options.MapOptionKeys;
import app.core.options.MapOptions;
import app.core.Session;
import app.resources.ObjectArray;
import app.resources.ResourceProvider;
import app.resources.ObjectList;
import app.poi.PoiKeys;
import app.poi.PoiSearch;
import app.thumb.cache.ThumbnailDefaults;
import app.thumb.cache.ThumbnailLookup;
import app.ui.map.TileView;
import web.server.Context;

public class ExtendedMapFactory extends MapTileServlet {
	@Override
	public ObjectList buildResult(TileView holder_, 
								      ResourceProvider res_, 
								      Session s_, 
								      Context cx_){
		PoiSearch poiSearch = (PoiSearch)cx_.get(PoiKeys.poiKey);
		PageManager pageManager = (PageManager) cx_.get(PageConstants.name);
		DisplaySettings displaySettings = (DisplaySettings) cx_.get(FontConstants.FONT_SERVICE_KEY);
		ThumbnailLookup thumbLookup = (ThumbnailLookup) cx_.get(ThumbnailDefaults.THUMB_TAG);
		MapOptions options = (MapOptions)s_.get(MapOptionKeys.OPTIONS);
		
		// The parent's result is passed into the new array, so what the parent built is carried
		// along with the five added values.
		ObjectList current = super.buildResult(holder_, res_, s_, cx_);
		return new ObjectArray(new Object[]{poiSearch, pageManager, displaySettings, thumbLookup, options}, current);	
	}
}
