package app.thumb.router;

import app.Session;
import app.resources.ResourceProvider;
import app.resources.item.data.DataSet;
import app.resources.item.provider.ItemProvider;
import app.resources.item.provider.ItemResolver;
import app.resources.item.provider.ItemSource;
import app.storage.DataStore;
import app.tour.context.TourContext;
import app.tour.poi.PoiDetails;
import app.tour.poi.PoiItem;
import collection.KeyedCache;

/**
 * Router routing image requests to one of the providers by media type.
 *
 */
public class ImageRouter implements ItemResolver {
	protected ItemProvider primary, secondary, tertiary;
	protected RouteHandler handler;
	public KeyedCache keyedCache;
	
	public ImageRouter( 
			TourContext searcher, ItemProvider primary, 
			ItemProvider secondary, ItemProvider tertiary, RouteHandler handler) {
		this.primary = primary;
		this.secondary = secondary;
		this.tertiary = tertiary;
		this.handler = handler;
		// This constructor accepts a null handler and then skips attaching it.
		if (handler != null) {
			handler.attach(searcher, this);
		}
	}

	public ImageRouter( 
			DataStore dataStore,
			String thumbTag,
			TourContext searcher, DataSet dataSet, Session session, ResourceProvider resources) {
		primary = new PrimaryProvider(dataSet, dataStore, session, resources);
		secondary = new SecondaryProvider(thumbTag, dataSet, session, resources);
		tertiary = new TertiaryProvider(thumbTag, dataSet, session, resources);
		RouteHandler handler = new RouteHandler(dataSet, dataStore, session, resources);
		handler.attach(searcher, this);
		this.handler = handler;
	}

	/**
	 * Items without media resolve to null. Codes 0 and 6 go to primary, 1 and 7 to a
	 * per-collection provider or secondary, 3 and 8 to tertiary, and any other code to null.
	 */
	@Override
	public ItemProvider resolveProvider( PoiItem item) {
		if (!item.hasMedia()) {
			return null;
		}
		int media_type = item.getMediaType().getCode();
		switch (media_type) {
			case 0:
			case 6:
				return primary;

			case 1:
			case 7:
				// a collection may have its own provider
				int collection_id = item.getCollectionId();
				// keyedCache is public and may be null. Only collections present in it override
				// secondary.
				if (keyedCache != null && keyedCache.containsKey(collection_id)) {
					return (ItemProvider) keyedCache.get(collection_id);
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
	public ItemSource sourceAt(int resourceNum) {
		// Every resource number and every poi share the single handler.
		return handler;
	}

	@Override
	public ItemSource resolveSource( PoiDetails poi) {
		return handler;
	}

}
