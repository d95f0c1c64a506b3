package app.web.page;

import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.thumb.cache.ThumbnailLookup;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.data.tour.TourContext;
import app.model.movie.DiaporamaArchive;
import app.core.engine.tour.item.MediaItem;
import app.core.server.item.poi.PoiItem;
import app.core.server.url.UrlBuilder;
import cache.IntCache;
import java.util.List;

/**
 * Supplies the image, title and click urls for a poi from its diaporama media.
 */
public abstract class PoiUrlProvider extends DiaporamaHelper {

	public static String baseUrl;

	/**
	 * This cache is static, so all instances share it. It maps a poi type to the first image type
	 * from the styles, and nothing here removes entries.
	 */
	public static IntCache indexCache = new IntCache();

	/**
	 * Return the url for the poi image, taken from the first image of the poi's diaporama.
	 * 
	 * @param _poi
	 *            the poi
	 * @param _type
	 *            the poi type
	 * @param _context
	 *            the object list to extract objects from
	 * @return the url or null
	 */
	public String buildDiaporamaUrl (PoiItem _poi, int _type, ObjectList _context) {

		// Get the image from the diaporama.
		Session sessionData = (Session) _context.findInstance(Session.class);
		ResourceProvider resources = (ResourceProvider) sessionData.get(ServiceKeys.RESOURCES);
		MediaItem media = _poi.getMedia(DiaporamaHelper.mapTypeToCode(_type));
		String sourceImage = null;
		DiaporamaArchive movie;
		List<ImageItem> images;
		if (media != null && media.getFileName() != null && media.getFileName().length() != 0 && media.getFileName().equals(
				"diaporama.swf")) {
			movie = resources.findMovie(media.getFileName());
			// The first image of the diaporama is taken. A null or empty image list leaves
			// sourceImage null, so the method returns null.
			if (movie.decode(media.getData()) && null != (images = DiaporamaHelper.buildImageList(movie)) && images.size() >= 1) {
				sourceImage = images.get(0).imageName;
			}
		}

		// Null when the source image was not found in any media item.
		if (sourceImage == null) {
			return null;
		}

		// Resolve the url.
		ThumbnailLookup lookup = (ThumbnailLookup) _context.findInstance(ThumbnailLookup.class);
		// A context without a ThumbnailLookup gives null, the same as a poi without an image.
		if (lookup == null) {
			return null;
		}
		return lookup.resolvePath(sourceImage, baseUrl, _poi.getId());
	}

	/**
	 * Returns the first image of the given poi.
	 * 
	 * @param _poi
	 *            the poi
	 * @param _context
	 *            the object list to extract objects from
	 * @return the url or null
	 */
	public String getImageUrl (PoiItem _poi, ObjectList _context) {

		// Get the type.
		int poiType = _poi.getCode();

		// Try the cache first.
		Integer poiTypeInteger = (Integer) indexCache.get(poiType);
		int type;
		if (poiTypeInteger == null) {
			// Get the type according to the styles.
			TourContext tour = (TourContext) _context.findInstance(TourContext.class);
			// Only the first image type of the group is used. An empty array throws here before
			// anything is cached.
			type = tour.getLayers().getLayer(poiType).getTypes()[0];
			indexCache.put(poiType, new Integer(type));
		} else {
			type = poiTypeInteger.intValue();
		}

		// The result for the type.
		if (isKnownType(type)) {

			// Get the diaporama url.
			String url = buildDiaporamaUrl(_poi, type, _context);
			if (url != null) {

				// Already starts with the base url.
				if (url.startsWith(baseUrl)) {
					return url;
				}

				UrlBuilder builder = (UrlBuilder) _context.findInstance(UrlBuilder.class);

				return builder.build(url, true);
			}
		}

		return null;
	}

	/**
	 * Returns the title of the given poi.
	 * 
	 * @param _poi
	 *            the poi
	 * @param _context
	 *            the object list to extract objects from
	 * @return the title
	 */
	public String getTitle (PoiItem _poi, ObjectList _context) {
		return _poi.getTitle();
	}

	/**
	 * Build the URL to be opened when the user clicks on the poi.
	 * 
	 * @param poi
	 *            the poi
	 * @param context
	 *            the object list to extract objects from
	 * @return the URL
	 */
	public String buildScrollUrl (PoiItem poi, ObjectList context) {

		// The same id selects the info page and is passed as poiToScrollTo.
		String url = "getInfoFoi?id=" + poi.getId() + "&poiToScrollTo=" + poi.getId();
		return url;
	}
}
