/*
 * Resolves a home page for a POI and hands its URL to a subclass's loadPage. The page name comes
 * from the POI's content under the content key of the first layer group. It falls back to
 * "getHomePage" when there is no group, no content or no text.
 */
package app.page;

import app.model.PageRequest;
import app.core.engine.tour.item.ContentItem;
import app.core.server.item.poi.PoiItem;
import app.core.platform.data.layer.LayerGroup;
import app.core.server.item.layer.MapLayers;
import app.resources.Component;
import app.resources.ItemFactory.Tag;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.core.view.BaseItemFactory;
import app.core.view.PageCommand;

public abstract class HomePageHandler extends BaseItemFactory {

	@Override
	public Component createComponent(PageRequest request, Tag tag) {
	    
	    PoiItem poi = (PoiItem)request;
	    
	    ObjectList objects = (ObjectList)tag;

		MapLayers layers = (MapLayers)objects.findInstance(MapLayers.class);
		
		// A null group list returns null before any page is loaded; the array must also hold at
		// least one id.
		int [] groups = layers.getGroupIds();
		if(groups == null) {
			return null;
		}

		LayerGroup layerGroup = layers.getGroup(groups[0], 1);
		ContentItem content = null;
		if(layerGroup != null) {
			content = poi.getContent(layerGroup.getContentKey());
		}
		
		String page;
		if(content != null && content.getText() != null && content.getText().length() != 0) {
			page = content.getText();
		} else {
			page = null;
		}
		
		if(page == null || page.length() == 0) {
			page = "getHomePage";
		}
		
		String url = resolveUrl(poi, objects, page);
		loadPage(url);
		// As defined here, createResult ignores its arguments except the request and returns an
		// empty NamedItem.
		return createResult(null, null, request, tag);
	}
	
	public abstract void loadPage(String url);

	public Component createResult(String url, PageCommand.Params params, PageRequest request, Tag tag) {
		return new NamedItem("",request);
	}
}
