/*
 * Prepares the data for a tour's main menu page. asTourRequest turns the incoming page into a
 * TourRequest, and the other builders take that request to produce the list entries, each entry's
 * link, the map link, the menu CSS classes and a scroll script. The fromMenu and tourPushed flags
 * set there steer the link and class choices. The session, the layers and the extra parameters are
 * fetched from the shared ObjectList.
 */
package app.web.page;

import app.init.AppKeys;
import app.core.Session;
import app.geometry.distance.ThresholdDistance;
import app.core.platform.location.PositionFix;
import app.core.platform.location.tracking.LocationTracker;
import app.model.PageRequest;
import app.core.data.tour.TourContext;
import app.core.tour.model.PoiDetails;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.layer.ItemLookup;
import app.core.server.item.layer.MapLayers;
import app.resources.ObjectList;
import app.poi.PoiKeys;
import app.prefs.PreferenceKeys;
import app.util.lists.ItemList;
import app.core.util.route.request.RouteRequest;
import com.briravio.portal.userlocator.IPosition;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Classe de support à la construction du menu principal d'un tour 
 *
 */
public abstract class TourMenu extends app.web.page.PoiUrlProvider {

	/**
	 * Holds the tour point, its tour id, the items the menu lists, and two flags that the URL and
	 * class builders read.
	 */
	public static class TourRequest implements PageRequest {
		public PoiItem poi;
		public String tourId;
		public ItemList items;
		public boolean tourPushed;
		public boolean fromMenu = false;

		
		/**
		 * Constructor for TourRequest.
		 * @param p
		 * @param tourId
		 * @param l
		 * @param pushed
		 */
		public TourRequest(PoiItem p, String tourId, ItemList l, boolean pushed) {
			this.poi = p;
			this.tourId = tourId;
			this.items = l;
			this.tourPushed = pushed;
		}
	}

	/**
	 * Method asTourRequest.
	 * @param page
	 * @param objects
	 * @return TourRequest
	 */
	public TourRequest asTourRequest(PageRequest page, ObjectList objects) {
		// Stays null when the page is neither a TourRequest nor a PoiItem, or when the first layer
		// type is neither 53 nor 31.
		TourRequest request = null;
		if (page instanceof TourRequest) {
			request = (TourRequest) page;
		} else if (page instanceof PoiItem) {
			Session session = (Session) objects.findInstance(Session.class);
			MapLayers layer = (MapLayers) objects.findInstance(MapLayers.class);
			int[] actions = layer.getTypes();
			// With type 53, the tour counts as pushed only when its id equals the poi id stored
			// under the session's search key.
			if (actions[0] == 53) {
				PoiItem poi = (PoiItem) page;
				String searchedPoi = (String) session.get(PoiKeys.searchKey);
				boolean pushed = (searchedPoi != null && searchedPoi.equals(poi.getId()));
				request = new TourRequest(poi, poi.getTourId(), new RouteRequest(poi.getId(), poi.getTextAt(1), session.getTourContext()), pushed);
			} else if (actions[0] == 31){
				PoiItem poi = (PoiItem) page;
				request = new TourRequest(poi, poi.getTourId(), new RouteRequest(poi.getId(), poi.getTextAt(1), session.getTourContext()), false);				
				request.fromMenu = true;
			}
		} 
		return request;			
	}

	/**
	 * Method getRouteOption.
	 * @param request
	 * @param objects
	 * @return InfoRequest
	 */
	public DiaporamaHelper.InfoRequest getRouteOption(TourRequest request, ObjectList objects) {
		if (request.fromMenu) {
			return createInfoRequestDefault(request.poi, 31, 2, false, objects);
		} else {
			return null;
		}
	}

	/**
	 * Method buildPoiUrl.
	 * @param poi
	 * @param extraParams
	 * @param request
	 * @param hasInfo
	 * @return String
	 */
	public String buildPoiUrl(PoiItem poi, Map extraParams, TourRequest request, boolean hasInfo) {
		String poiUrl;
		// From the menu every item links to its info page. On a pushed tour only items in
		// extraParams, or all items when hasInfo is set, do so, and the rest link to an unpushed
		// alert. An unpushed tour links every item to the not-started alert.
		if (request.fromMenu) {
			poiUrl = "getInfoFoi?id=" + poi.getId();
		} else if(request.tourPushed) {
			boolean pushed = (extraParams != null && extraParams.containsKey(poi.getId())) || hasInfo;
			poiUrl = 
				pushed ?
					"getInfoFoi?id=" + poi.getId()
					:
					"getAlertNonPushedPoi?poiId=" + poi.getId() + "&tourId=" + request.poi.getId()
				;
		} else {
			poiUrl = "getAlertNonStartedTour?tourId=" + request.poi.getId();
		}
		// For example, from the menu, id 7 gives getInfoFoi?id=7&poiToScrollTo=7.
		return poiUrl + ("&" + "poiToScrollTo" + "=" + poi.getId());
	}
	
	/**
	 * Menu-opened tours add main_menu_3 only when the session allows showing on the map, and
	 * main_menu_4 only when the route option has a URL. Other tours always get classes 1 and 3.
	 */
	public String buildMenuClass(TourRequest request, DiaporamaHelper.InfoRequest routeOption, ObjectList objects) {
		StringBuffer menuClass = new StringBuffer();
		menuClass.append("main_menu");
		if (request.fromMenu) {
			menuClass.append("  main_menu_1");
			Session session = (Session) objects.findInstance(Session.class);
			if (DiaporamaHelper.hasShowOnMap(session)) {
				menuClass.append(" main_menu_3");
			}
			if (routeOption != null && routeOption.url != null) {
				menuClass.append(" main_menu_4");
			}
		} else {
			menuClass.append("  main_menu_1  main_menu_3");
		}
		return menuClass.toString();
	}
	
	/**
	 * Class ListEntry
	 */
	public static class ListEntry {

		public String poiId;
		public String url;
		public String title;
		public String imageUrl;
		public String routeInfo;
		public boolean pushed;
	}
	
	/**
	 * Method buildListEntries.
	 * @param tourRequest
	 * @param objects
	 * @return List<ListEntry>
	 */
	@SuppressWarnings("unchecked")
	public List<ListEntry> buildListEntries(TourRequest tourRequest, ObjectList objects) {

		Session session = (Session) objects.findInstance(Session.class);
		LocationTracker locationTracker = session.getTracker();
		TourContext tourContext = session.getTourContext();
		boolean hasGps = locationTracker != null && locationTracker.isActive();
		ThresholdDistance reference = null;
		// Without an active tracker or a fix, reference stays null and getDistance receives null.
		if (hasGps) {
			PositionFix position = locationTracker.getFix(1);
			if (position.count() > 0) {
				IPosition gps = position.getPosition();
				reference = new ThresholdDistance();
				reference.configure(gps.getCenterX(), gps.getCenterY(), Float.MAX_VALUE);
			}
		}
			
		// Passed as hasInfo; a missing attribute counts as false.
		Boolean style = (Boolean) session.get(AppKeys.styleKey);
		Map extraParams = getExtraParams(objects);
		ItemLookup lookup = tourContext.getLayers();
		List<ListEntry> result = new LinkedList<ListEntry>();
		for (int i=0; i< tourRequest.items.size(); i++) {
			PoiItem poi = tourRequest.items.getItemAt(i);
			int[] actions = lookup.getLayer(poi.getCode()).getTypes();
			// Items whose layer has no types, or whose first type is 5, are left out.
			if (actions == null || actions.length == 0 || actions[0] == 5) {
				continue;
			}
			ListEntry temp = new ListEntry();
			PoiDetails details = poi.getDetails();
			temp.poiId = poi.getId();
			temp.url = buildPoiUrl(poi, extraParams, tourRequest, Boolean.TRUE.equals(style));
			temp.imageUrl = getImageUrl(poi, objects);
			temp.title = getTitle(poi, objects);
			temp.routeInfo = formatDistanceLabel(DiaporamaHelper.getDistance(details, reference, tourContext));
			// Uses the same extraParams check as buildPoiUrl, but ignores hasInfo.
			temp.pushed = extraParams != null && extraParams.containsKey(temp.poiId);
			result.add(temp);
		}
		return result;			
	}
	
	/**
	 * Method buildMapUrl.
	 * @param request
	 * @param version
	 * @param objects
	 * @return String
	 */
	public String buildMapUrl(TourRequest request, String version, ObjectList objects) {
		String mapUrl;
		// From the menu, a non-null version is itself used as the tour id. Otherwise, a version
		// equal to the tour poi id gives the list map, and anything else gives this tour's map.
		if (request.fromMenu) {
			mapUrl =
				version != null ?
					"getMapForThisTour?tourId=" + version
					:
					"getMapIFoiList"
			;
		} else {
			mapUrl =
				version != null && version.equals(request.poi.getId()) ?
					"getMapIFoiList"
					:
					"getMapForThisTour?tourId=" + request.poi.getId()
			;
		}
		return mapUrl;
	}
	
	/**
	 * Method getScrollTarget.
	 * @param pois
	 * @param objects
	 * @return String
	 */
	public String getScrollTarget(List<ListEntry> pois, ObjectList objects) {
		Session session = (Session) objects.findInstance(Session.class);	
		String searchedPoi = (String) session.get(PreferenceKeys.poiToScrollToKey);
		// The returned id points two items before the match: index 5 gives liste_item_3, while
		// indices 0 and 1 stay unchanged.
		if (searchedPoi != null) {
			for (int i = 0; i < pois.size(); i++) {
				if (pois.get(i).poiId.equals(searchedPoi))
					return "liste_item_" + (i >= 2 ? i - 2 : i) ;
			}
		}
		return null;
	}
	
	/**
	 * For example, this produces var hasElementToScrollTo = true;var elementIdToScrollTo =
	 * 'liste_item_3'; and the script sets only the flag to false when there is no target.
	 */
	public String buildScrollScript(List<ListEntry> pois, ObjectList objects) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("var hasElementToScrollTo = ");
		String scrollTarget = getScrollTarget(pois, objects);
		if (scrollTarget != null) {
			buffer.append("true;");
			buffer.append("var elementIdToScrollTo = '");
			buffer.append(scrollTarget);
			buffer.append("';");
		} else {
			buffer.append("false;");
		}
		return buffer.toString();
	}
	
	
}
