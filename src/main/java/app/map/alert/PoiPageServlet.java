/*
 * Extends the IfoiLinkHandler POI text page through three overridden hooks. newRenderContext joins
 * seven context services with the list built by the superclass. findLocation switches the audio
 * player mode from the layer type of the found POI. buildRenderable stores grid and scroll hints
 * in the session before delegating. Each override calls its superclass version, so the base
 * behaviour stays in place and these steps only add to it.
 */
package app.map.alert;

import com.briravio.android.APlayer;

import c.a.font.DisplaySettings;
import c.a.font.FontConstants;
import app.handler.IfoiLinkHandler;
import app.init.AppKeys;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import c.a.text.TextConstants;
import app.media.DurationProvider;
import app.media.MediaConstants;
import app.poi.PoiKeys;
import app.poi.PoiSearch;
import app.prefs.PreferenceKeys;
import app.core.Session;
import app.core.server.item.layer.ItemLookup;
import app.core.server.item.layer.MapLayers;
import app.core.server.item.poi.PoiItem;
import app.core.data.tour.TourContext;
import app.core.request.RequestException;
import app.core.server.request.RequestInfo;
import app.core.server.request.RequestInfos;
import app.resources.Component;
import app.resources.ObjectArray;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.core.server.url.UrlBuilder;
import app.settings.AppConstants;
import app.core.settings.AppSettings;
import app.thumb.cache.ThumbnailDefaults;
import app.thumb.cache.ThumbnailLookup;
import web.server.Context;

import java.util.Map;

/**
 * A servlet that prints a POI textpage.
 */
public class PoiPageServlet extends IfoiLinkHandler 
{	
    @Override
    public ObjectList newRenderContext(
    	ResourceProvider resourceProvider, MapLayers layers,
        UrlBuilder urlBuilder, TourContext itemStore, ItemLookup lookup,
        Session session, Map param, Context context) 
    {
    	RequestInfo requestInfo=RequestInfos.fromContext(context);
    	PoiSearch poiSearch=(PoiSearch) context.get(PoiKeys.poiKey);
        PageManager pageManager=(PageManager)context.get(PageConstants.name);
    	DisplaySettings settings = (DisplaySettings) context.get(FontConstants.FONT_SERVICE_KEY);

    	ThumbnailLookup tlk = (ThumbnailLookup) context.get(ThumbnailDefaults.THUMB_TAG);
       
    	DurationProvider dprov = (DurationProvider) context.get(MediaConstants.durationKey);
        
        AppSettings settingStatus= (AppSettings) context.get(AppConstants.settingsKey);
        
    	Object[] values = {
    			requestInfo,
    			poiSearch,
    			pageManager,
    		    settings,
    		    tlk,
    		    dprov,
    		    settingStatus    			
    			};
    	
    	// The superclass context is built from the same arguments and passed as the second
    	// ObjectArray constructor argument, next to the seven values above.
    	return new ObjectArray(values, 
                super.newRenderContext(resourceProvider, layers, urlBuilder,
                        itemStore, lookup, session, param, context));
    }
    
    @Override
	public PoiItem findLocation(Context context, String key, TourContext tourContext) 
    {
        PoiItem item=super.findLocation(context, key, tourContext);
        // Only the first type code of the item's layer decides the mode; the layer is looked up by
        // the item's code.
        int[] types=tourContext.getLayers().getLayer(item.getCode()).getTypes();
		                                  
		// The player is optional: when the context holds none, the item is returned without any
		// mode change.
		APlayer.Controller player = (APlayer.Controller)context.get(TextConstants.PLAYER);
		
		// type codes 321 and 333 reset the player status to 0, any other type sets it to 1
		if(player!=null){
			int status;
			if(types[0]!=321 && types[0]!=333){
				// If the mode is already 1, the method returns early without calling setMode.
				// Examples: type 100 with mode 0 sets 1, type 100 with mode 1 makes no call, and
				// type 321 always sets 0.
				int current=player.getPlayer().getMode();
		
				if(current==1)
					return item;
				status=1;
			}
			else{
				status=0;
			}
			player.getPlayer().setMode(status);
		}

        return item;
    }

	@Override
	public Component buildRenderable(Context context, Session session,
			TourContext tourContext, int index, Map externParams, PoiItem poi)
			throws RequestException 
	{
		PageManager pageManager=(PageManager)context.get(PageConstants.name);
		// The grid key is written only when the page manager has a page for this POI; otherwise
		// any earlier value stays in the session.
		if(pageManager.pageOf(poi.getId())!=null)
		{
		    session.put(AppKeys.gridKey, poi.getId());
		}
		// The optional "poiToScrollTo" request parameter is copied unchanged into the session
		// under the scroll preference key.
		String poitoScroll=(String) externParams.get("poiToScrollTo");
		if(poitoScroll!=null)
		{	session.put(PreferenceKeys.poiToScrollToKey,poitoScroll);
		}
		
        // Both session updates are in place before the superclass builds the component.
        return super.buildRenderable(context, session, tourContext, index, externParams, poi);
	}
}
