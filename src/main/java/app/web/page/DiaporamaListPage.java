/*
 * Supplies the list page for tour points. For each point in a wrapper's ItemList that the
 * PageManager allows, it builds a ListItem with a link, a thumbnail, a title and formatted route
 * details, and marks the point matching the Session's search key as selected. Thumbnails come from
 * the first image of a point's slideshow archive, turned into a URL through the UrlBuilder. A
 * separate pass finds the item the Session asks to scroll to and emits JavaScript naming that
 * element's id.
 */
package app.web.page;

import java.util.LinkedList;
import java.util.List;

import app.core.ServiceKeys;
import app.core.Session;
import app.model.PageRequest;
import app.core.engine.tour.item.MediaItem;
import app.core.server.item.poi.PoiItem;
import app.model.movie.DiaporamaArchive;
import app.core.server.url.UrlBuilder;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.poi.PoiKeys;
import app.prefs.PreferenceKeys;
import app.util.lists.ItemList;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;

public abstract class DiaporamaListPage extends PoiUrlProvider {

    /**
     * Returns null when the point has no slideshow image; otherwise the raw image name becomes a
     * URL through the UrlBuilder found in the ObjectList.
     */
    @Override
    public String getImageUrl(PoiItem poi, ObjectList props) {
        String imageUrl = buildDiaporamaUrl(poi, 53, props);
        if (imageUrl != null) {
            UrlBuilder builder = (UrlBuilder) props.findInstance(UrlBuilder.class);
            imageUrl = builder.build(imageUrl, true);
            return imageUrl;
        }
        return null;
    }

    /**
     * Ignores typeCode and always reads media entry 1. Only a file named exactly diaporama.swf is
     * treated as a slideshow: its archive is decoded from the media data and the first image name
     * is returned. Failed decoding or a missing image list yields null.
     */
    @Override
    public String buildDiaporamaUrl(PoiItem poi, int typeCode, ObjectList propertyList) {
        Session s = (Session) propertyList.findInstance(Session.class);
        ResourceProvider resources = (ResourceProvider) s.get(ServiceKeys.RESOURCES);
        MediaItem media = poi.getMedia(1);

        if (media != null && media.getFileName() != null && media.getFileName().length() != 0) {
            String location = media.getFileName();
            if (location.equals("diaporama.swf")) {
                DiaporamaArchive archive = resources.findMovie(location);
                if (archive.decode(media.getData())) {
                    List<DiaporamaHelper.ImageItem> images = DiaporamaHelper.buildImageList(archive);
                    if (images != null && images.size() >= 1) {
                        return images.get(0).imageName;
                    }
                }
            }
        }

        return null;
    }


    /**
     * Returns the element id for the item whose id equals the Session's stored scroll key. Returns
     * null when no key is stored or no item matches.
     */
    public String findScrollTarget(List<ListItem> list, ObjectList props) {
        Session s = (Session) props.findInstance(Session.class);
        String itemKey = (String) s.get(PreferenceKeys.poiToScrollToKey);
        if (itemKey != null) {
			for (int i = 0; i < list.size(); ++i) {
				ListItem info = list.get(i);
				if (info.id.equals(itemKey)) {
					// a partir du rang 2 la position est decalee de 2
					int pos = i < 2 ? i : i - 2;
					return "liste_item_" + pos;
				}
			}
        }
        return null;
    }

    /**
     * Always declares hasElementToScrollTo, and declares elementIdToScrollTo only when a target
     * was found, so page code must test the flag first.
     */
    public String buildScrollScript(List<ListItem> list, ObjectList props) {
        String target = findScrollTarget(list, props);
        StringBuffer toAppend = new StringBuffer();

        toAppend.append("var hasElementToScrollTo = ");

        if (target != null) {
            toAppend.append("true;");
            toAppend.append("var elementIdToScrollTo = '");
            toAppend.append(target);
            toAppend.append("';");
        } else {
            toAppend.append("false;");
        }

        return toAppend.toString();
    }


    /**
     * Walks the wrapper's context by index. When no PageManager is stored every point is listed;
     * otherwise only the points it allows are listed. selected is true for each item whose id
     * equals the Session's search key.
     */
    public List<ListItem> buildItems(ItemWrapper wrapper, ObjectList propertyList) {
        Session s = (Session) propertyList.findInstance(Session.class);

        PageManager pageManager = (PageManager) s.get(PageConstants.settings);

		String itemKey = (String) s.get(PoiKeys.searchKey);

        List<ListItem> list = new LinkedList<>();

        for (int i = 0; i < ItemWrapper.getContext(wrapper).size(); ++i) {
            PoiItem subPoi = ItemWrapper.getContext(wrapper).getItemAt(i);

            if (pageManager == null || pageManager.isAllowed(subPoi.getId(), s)) {
                ListItem item = new ListItem();
                item.id = subPoi.getId();
                item.url = buildScrollUrl(subPoi, propertyList);
                item.imageUrl = getImageUrl(subPoi, propertyList);
				item.title = getTitle(subPoi, propertyList);
                item.selected = itemKey != null && itemKey.equals(subPoi.getId());

                // The duration, distance, travel mode, difficulty, departure and step labels are
                // all read per point through TourFormatter.
                item.duration = TourFormatter.getDurationTextByIndex(subPoi, propertyList);
                item.distanceLabel = TourFormatter.getDistanceTextByIndex(subPoi, propertyList);
                item.travelMode = TourFormatter.getTravelModeTextByIndex(subPoi, propertyList);

                item.difficulty = TourFormatter.getDifficultyTextByIndex(subPoi, propertyList);

                item.departure = TourFormatter.getDepartureText(subPoi, propertyList);

				item.stepsNumber = TourFormatter.stepsLabel(subPoi, propertyList);

                list.add(item);
            }
        }

        return list;
    }

    /**
     * One row of the list page as filled by buildItems; the text fields hold labels already
     * formatted for display.
     */
    public static class ListItem {
        public String id;
        public String url;
        public String imageUrl;
        public boolean selected;
		public String title;
        public String duration;
        public String distanceLabel;
        public String travelMode;
        public String difficulty;
        public String departure;
		public String stepsNumber;
    }

    /**
     * Pairs the page's own point with the list of points shown on it; getName falls back to an
     * empty string when the point has no title.
     */
    public static class ItemWrapper implements PageRequest {
        public PoiItem page;
        public ItemList context;

        public ItemWrapper(PoiItem info, ItemList context) {
            this.page = info;
            this.context = context;
        }

        public String getName() {
            return page.getTitle() == null ? "" : page.getTitle();
        }

        public String getPath() {
            return page.getPath();
        }

        public PoiItem getPage() {
            return page;
        }

        public static ItemList getContext(ItemWrapper wrapper) {
            return wrapper.context;
        }
    }
}
