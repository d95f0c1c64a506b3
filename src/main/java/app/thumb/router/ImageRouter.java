/*
 * Picks a renderer for each POI from its geometry type code, with an optional per-collection
 * override keyed by the item's code, and returns one route handler for every resource and POI. One
 * constructor takes prebuilt renderers. The other builds SVG, text and line renderers that share a
 * clusterer, session and resources.
 */
package app.thumb.router;

import app.core.Session;
import app.svg.SvgItineraryRenderer;
import app.svg.SvgPoiRenderer;
import platform.viewer.map.svg.LineRenderer;
import platform.viewer.text.label.svg.base.TextRenderer;
import app.resources.ResourceProvider;
import platform.core.ui.map.cluster.Clusterer;
import platform.core.ui.map.render.PoiRenderer;
import app.resources.item.provider.ItemResolver;
import platform.core.assets.Repository;
import app.core.data.tour.TourContext;
import app.core.tour.model.PoiDetails;
import app.core.server.item.poi.PoiItem;
import cache.IntCache;

/**
 * Router routing POIs to one of the renderers by geometry type.
 *
 */
public class ImageRouter implements ItemResolver {
	protected PoiRenderer primary, secondary, tertiary;
	protected RouteHandler handler;
	/**
	 * Null until it is assigned from outside. While it is null, every item with code 1 or 7 gets
	 * secondary.
	 */
	public IntCache keyedCache;
	
	public ImageRouter( 
			TourContext searcher, PoiRenderer primary, 
			PoiRenderer secondary, PoiRenderer tertiary, RouteHandler handler) {
		this.primary = primary;
		this.secondary = secondary;
		this.tertiary = tertiary;
		this.handler = handler;
		// In this constructor the handler is optional and is attached to the searcher and this
		// router only when one is given.
		if (handler != null) {
			handler.attach(searcher, this);
		}
	}

	public ImageRouter( 
			Repository iconRepository,
			String appName,
			TourContext searcher, Clusterer clusterer, Session session, ResourceProvider resources) {
		primary = new SvgPoiRenderer(clusterer, iconRepository, session, resources);
		secondary = new TextRenderer(appName, clusterer, session, resources);
		tertiary = new LineRenderer(appName, clusterer, session, resources);
		// Here the handler is always created and attached before it is stored.
		RouteHandler handler = new SvgItineraryRenderer(clusterer, iconRepository, session, resources);
		handler.attach(searcher, this);
		this.handler = handler;
	}

	/**
	 * Items without geometry resolve to null. Codes 0 and 6 go to primary, 1 and 7 to a
	 * per-collection provider or secondary, 3 and 8 to tertiary, and any other code to null.
	 */
	@Override
	public PoiRenderer resolveProvider( PoiItem item) {
		if (!item.hasGeometry()) {
			return null;
		}
		int geometryType = item.getGeometry().getType();
		switch (geometryType) {
			case 0:
			case 6:
				return primary;

			case 1:
			case 7:
				// a collection may have its own provider
				int collection_id = item.getCode();
				// For example, an item whose code is 42 uses the renderer stored under 42 if there
				// is one, and secondary otherwise.
				if (keyedCache != null && keyedCache.containsKey(collection_id)) {
					return (PoiRenderer) keyedCache.get(collection_id);
				}
				else {
					return secondary;
				}

			case 3:
			case 8:
				return tertiary;
		}
		return null;
	}
	
	@Override
	public RouteHandler sourceAt(int resourceNum) {
		// resourceNum is ignored, and the same handler is returned for every index.
		return handler;
	}

	@Override
	public RouteHandler resolveSource( PoiDetails poi) {
		// Every POI resolves to the same handler.
		return handler;
	}

}
