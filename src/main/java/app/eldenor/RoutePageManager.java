/*
 * Builds per-page lookup tables once, at construction, by querying the tour context for page
 * items, keeping those that pass isAllowed, and reading the POIs each page references. load fills
 * pageIds, pageViews, pageItems, indexByPage, titles and descriptions, and the other methods only
 * read these tables. pageOf and getIndex find an item's page and its number. getAdjacent combines
 * the tracker's latest fix with a page's bounds and ordered items to build a camera geometry.
 */
package app.eldenor;

import app.core.Session;
import app.core.data.tour.TourException;
import app.core.data.tour.TourContext;
import app.core.server.item.layer.ItemLookup;
import app.core.tour.model.PoiDetails;
import app.core.server.item.poi.PoiItem;
import app.core.tour.model.PoiList;
import app.core.data.model.geometry.Geometry;
import app.core.data.model.geometry.GeometryFactory;
import app.core.data.model.geometry.GeometryList;
import app.core.data.model.geometry.Point;
import app.core.data.model.geometry.composite.CompositeGeometry;
import app.core.data.query.Filters;
import app.core.server.item.query.ItemQuery;
import app.tour.result.ResultIterator;
import app.core.server.item.result.ResultSet;
import app.core.platform.location.PositionFix;
import app.core.platform.location.tracking.LocationTracker;
import app.poi.PoiKeys;
import app.web.page.TourFormatter;

import com.briravio.portal.userlocator.IPosition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RoutePageManager implements PageManager {

	/**
	 * Maps a page id to a map from item id to that item's display number, kept as a string that
	 * starts at "1" on each page.
	 */
	public HashMap<String, HashMap<String, String>> indexByPage = new HashMap<String, HashMap<String, String>>();
	/**
	 * Holds each page's items in reference order; pageOf and getAdjacent depend on this order.
	 */
	public HashMap<String, List<PoiDetails>> pageItems = new HashMap<String, List<PoiDetails>>();
	/**
	 * Holds the geometry of each kept page, used both as bounds by isWithinBounds and as the
	 * fallback result of getAdjacent.
	 */
	public HashMap<String, Geometry> pageViews = new HashMap<String, Geometry>();
	/**
	 * titles and descriptions are keyed by the page's first parameter value from TourFormatter,
	 * not by page id.
	 */
	public HashMap<String, String> titles = new HashMap<String, String>();
	public HashMap<String, String> descriptions = new HashMap<String, String>();
	/**
	 * Stays null when the query throws or returns nothing, so every reader checks it for null.
	 */
	public String[] pageIds;
	public boolean multiple;

	/**
	 * Loading happens in the constructor, so the session's tour context must be ready when this
	 * manager is built.
	 */
	public RoutePageManager(Session session) {
		load(session);
	}

	public void load(Session session) {
		TourContext context = session.getTourContext();
		ItemLookup itemLookup = context.getLayers();
		// get the allowed pages of category 53
		try {
			Filters.PropertyFilter propertyFilter = new Filters.PropertyFilter(
					itemLookup, new int[] { 53 }
			);
			ItemQuery query = itemLookup.createQuery();
			query.getFilters().add(propertyFilter, true);
			ResultSet items = context.query(query);
			// A null or empty result leaves pageIds null, so multiple becomes false and the
			// per-page loop below does nothing.
			if (items != null && items.size() != 0) {
				List list = new LinkedList();
				ResultIterator iterator = items.iterator();
				while (iterator.hasNext()) {
					PoiDetails item = iterator.next();

					// Pages are filtered with the same session parameters that isAllowed applies
					// to items, using the page's own id.
					if (!isAllowed(item.getId(), session)) {
						continue;
					}

					list.add(item.getId());
					pageViews.put(item.getId(), item.getGeometry());
				}
				pageIds = (String[]) list.toArray(
						new String[list.size()]);
			}
		} catch (TourException e) {
		}

		// Computed after the try block so that a failed query still yields false.
		multiple = pageIds != null && pageIds.length > 1;

		for (int i = 0; pageIds != null && i < pageIds.length; i++) {
			// A TourException on one page skips only that page; earlier pages stay loaded, and the
			// failing page gets no entry in pageItems or indexByPage.
			try {
				// get the visits POIs within the page
				PoiItem visits = context.getPoi(pageIds[i]);
				List<PoiDetails> pageItemSet = new LinkedList<PoiDetails>();
				HashMap<String, String> index = new HashMap<String, String>();
				PoiList refs = visits.getRefList(1);
				// Numbering restarts at 1 for each page. Example: items whose layers' first types
				// are 1, 5 and 2 get "1", no number, and "2".
				int poiIndex = 1;
				for (int j = 0; j < refs.size(); j++) {
					PoiDetails poiDetails = context
							.getDetails(refs.get(j).getId());
					pageItemSet.add(poiDetails);
					// Every item goes into pageItemSet even when it gets no number; only the first
					// layer type decides numbering, and an item with null or empty types is also
					// left unnumbered.
					int[] types = itemLookup.getLayer(poiDetails.getCategoryId())
							.getTypes();
					// les types 5, 6 et 7 ne sont pas numérotés
					if (types != null && types.length != 0) {
						if (types[0] != 5 && types[0] != 6 && types[0] != 7) {
							index.put(poiDetails.getId(),
									Integer.toString(poiIndex));
							poiIndex++;
						}
					}

				}
				pageItems.put(pageIds[i], pageItemSet);
				indexByPage.put(pageIds[i], index);
				// placer la description du tour sur la page qui correspond à la
				// premiere page

				String proposId = TourFormatter
						.getFirstParamValue(visits);
				String title = visits.getTitle();
				// If two pages share the same first parameter value, the later page's title and
				// description replace the earlier ones.
				titles.put(proposId, title);

				String description = TourFormatter
						.getDescription(visits, context);
				// A null description stores no entry, so getLabel returns null for that key.
				if (description != null)
					descriptions.put(proposId, description);

			} catch (TourException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Renvoie l'identifiant de la page liée à l'autopoint
	 */
	public String pageOf(String itemId) {
		// Scans the pages in pageIds order, so an item that appears on several pages resolves to
		// the first one. Returns null when the item is not found or nothing was loaded.
		for (int i = 0; pageIds != null && i < pageIds.length; i++) {
			List pageItemSet = pageItems.get(pageIds[i]);
			Iterator iterator = (pageItemSet != null ? pageItemSet : java.util.Collections.emptyList()).iterator();
			while (iterator.hasNext()) {
				PoiDetails poiDetails = (PoiDetails) iterator.next();
				if (poiDetails.getId().equals(itemId)) {
					return pageIds[i];
				}
			}
		}

		return null;
	}

	/**
	 * Permet de déterminer si un autopoint doit être affiché dans les visits
	 * pages
	 */
	public boolean isAllowed(String itemId, Session session) {

		// When the "oawap" parameter is not "1", every item is allowed and the remaining checks
		// are skipped.
		if (!session.hasParameterValue("oawap", "1"))
			return true;

		String kwap = session.getParameter("kwap");
		if (kwap != null && kwap.length() != 0)
			return true;

		// Synthese des regles de visibilite des visits liées aux POIs
		final String wildcard = "pu.*";
		// A "pu.*" value of "1" allows every item; otherwise only a "pu." parameter named after
		// this exact item id with value "1" allows it.
		String status = session.getParameter(wildcard);
		if (status != null && "1".equals(status)) {
			return true;
		}

		final String pu = "pu.";
		status = session.getParameter(pu + itemId);
		if (status != null && "1".equals(status)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Retourne le nom de la liste des pages de visits
	 */
	public String getListName() {
		// The list name is a constant and does not depend on the loaded pages.
		return "500-visitslist";
	}

	public String getLabel(String proposId) {
		// Reads descriptions, not titles, keyed by the first parameter value stored in load.
		return descriptions.get(proposId);
	}

	public Geometry getAdjacent(
			LocationTracker tracker, String current, String previous,
			Geometry defaultAdjacent
	) {
		// With no current page, defaultAdjacent is returned without asking the tracker.
		if (current == null) {
			return defaultAdjacent;
		}

		// l'utilisateur est localise dans l'emprise de la page
		if (tracker.isActive() && isWithinBounds(tracker, pageViews.get(current))) {
			IPosition pos = tracker.getFix(1).getPosition();
			CompositeGeometry camera = new CompositeGeometry();
			GeometryFactory factory = GeometryFactory.getInstance();
			// The tracker position is added as the camera's first part, so the item geometries
			// added later come after it.
			Point location = factory.create(0, null, null);
			location.getCoordinate()
			.setLocation(pos.getCenterX(), pos.getCenterY(), pos.getZ());
			GeometryList cameraTarget = camera.getParts();
			cameraTarget.addPoint(location);

			List<PoiDetails> pageItemList = pageItems.get(current);
			if (previous == null) {// pas d'autopoint indique :
				// on prend le premier de la page
				if (pageItemList == null
						|| pageItemList.size() == 0) {
					return camera;
				}
				GeometryList way = camera.getParts();
				Geometry view = pageItemList.get(0)
						.getGeometry();
				way.addGeometry(view);
			} else {
				// Each item whose id equals previous adds its geometry, and indexFound ends at the
				// last match. The item after it is then added as the next target.
				int indexFound = -1;
				// Example: for items [A, B, C] and previous B, indexFound is 1 and the camera
				// holds the position, B, then C; with previous C, indexFound is 2, which is not
				// below 2, so the camera stops at the position and C.
				for (int i = 0; pageItemList != null && i < pageItemList.size(); i++) {
					PoiDetails poiDetails = pageItemList.get(i);
					if (poiDetails.getId().equals(previous)) {
						Geometry view = poiDetails.getGeometry();
						if (view != null) {
							camera.getParts().addGeometry(view);
						}
						indexFound = i;
					}

				}
				// If previous is absent or last on the page, the camera holds only the position and
				// any matched item.
				if (indexFound == (-1)
						|| indexFound >= (pageItemList.size() - 1)) {
					return camera; // autopoint absent ou dernier de la page
				} else {
					PoiDetails futurPoiDetails = pageItemList
							.get(indexFound + 1);
					Geometry view = futurPoiDetails.getGeometry();
					if (view == null) {
						return camera;
					}
					GeometryList way = camera.getParts();
					way.addGeometry(view);
				}
			}

			return camera;
		} else {// return the bounds of the page
			// With an inactive tracker or a position outside the page, the page's own geometry is
			// returned unchanged.
			return pageViews.get(current);
		}
	}

	public boolean hasMultiplePages() {
		return multiple;
	}

	public String[] getPages() {
		return pageIds;
	}

	public String getIndex(String itemId, Session session) {
		// A page id stored in the session under PoiKeys.searchKey takes precedence over pageOf. If
		// the item is not on that page, the result is null even when the item is numbered on
		// another page.
		String current = (String) session.get(PoiKeys.searchKey);
		if (current == null)
			current = pageOf(itemId);
		if (current == null)
			return null;

		HashMap<String, String> index = indexByPage.get(current);
		if (index == null)
			return null;

		String returnedindex = index.get(itemId);
		if (returnedindex != null)
			return returnedindex;
		else
			return null;

	}

	public String getTitle(String pageId) {
		return titles.get(pageId);
	}

	/**
	 * Uses fix 1, the same index getAdjacent reads. Tests the position's center against the bounds
	 * with inclusive edges; a fix count of zero or missing bounds counts as outside.
	 */
	public final boolean isWithinBounds(LocationTracker tracker, Geometry bounds) {

		PositionFix fix = tracker.getFix(1);

		if ((fix.count() <= 0) || (bounds == null)) {
			return false;
		}

		IPosition pos = fix.getPosition();

		return ((pos.getCenterX() >= bounds.getMinX())
				&& (pos.getCenterX() <= bounds.getMaxX())
				&& (pos.getCenterY() >= bounds.getMinY())
				&& (pos.getCenterY() <= bounds.getMaxY()));
	}

}
