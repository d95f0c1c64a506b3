/*
 * Serves the alert page for a tour step and picks between two message sets depending on whether
 * the user's position was checked against the map area. processRequest pulls its services from the
 * request context and session, reroutes the request when a "gb" parameter is present, and
 * otherwise fills a StepInfo that pageFactory turns into the page component. isInsideBounds is the
 * position test behind that choice. The page build runs between suspend and resume of the
 * context's SuspendGuard.
 */
package app.map.alert;

import com.briravio.portal.userlocator.IPosition;

import c.a.font.DisplaySettings;
import c.a.font.FontConstants;
import app.web.page.DiaporamaHelper;
import app.web.page.LateralMenuPage2;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import app.core.server.Responder;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.platform.content.PageInfo;
import app.core.platform.content.item.geo.Bounds;
import app.core.platform.content.item.geo.config.MapConfig;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.server.url.UrlBuilder;
import app.core.platform.location.PositionFix;
import app.core.platform.location.tracking.LocationTracker;
import app.resources.ItemFactory;
import app.resources.ObjectArray;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.core.server.sync.SuspendGuard;
import app.core.platform.url.UrlHelper;
import app.core.platform.url.UrlInfo;
import app.core.platform.util.MapConfigKeys;
import app.prefs.PreferenceKeys;
import app.thumb.cache.ThumbnailDefaults;
import app.thumb.cache.ThumbnailLookup;
import app.text.Messages;
import app.web.handler.AbstractRequestHandler;
import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

import java.io.IOException;
import java.util.Map;

public class AlertStepNotVisitedPage extends AbstractRequestHandler {
	/**
	 * Shared by every instance of the handler; it turns a StepInfo and the service array into the
	 * component that is sent back.
	 */
	public static ItemFactory pageFactory = new LateralMenuPage2();
	
	/**
	 * Asks the tracker for getFix(1) and returns false when that holds no positions or no bounds
	 * are given. Otherwise the position's centre must lie within the bounds on both axes, edges
	 * included, so a centre of (5, 5) against bounds 0..5 on each axis counts as inside.
	 */
	public static boolean isInsideBounds(LocationTracker tracker_, Bounds bounds_) {
		PositionFix fix = tracker_.getFix(1);
		if(fix.count() <= 0 || bounds_ == null)
			return false;
		
		IPosition position = fix.getPosition();
		return (position.getCenterX() >= bounds_.getMinX()) && (position.getCenterX() <= bounds_.getMaxX()) &&
			   (position.getCenterY() >= bounds_.getMinY()) && (position.getCenterY() <= bounds_.getMaxY());
	}
	
	/**
	 * Carries the texts and flags the page factory renders: checkedSite tells whether the site
	 * check ran, and onSite whether the step's flag was found enabled during it.
	 */
	public class StepInfo implements PageInfo {
		public String title;
		public String text, tourId, tourName, askText, cancelText, okText;
		public String poiId;
		public boolean checkedSite;
		public boolean onSite;
		
		public StepInfo(String title_, String text_,
				   String tourId_, String tourName_, String askText_, String cancelText_, String okText_,
				   String poiId_, boolean checkedSite_, boolean onSite_) {
			title = title_; text = text_;
			tourId = tourId_; tourName = tourName_; askText = askText_;
			cancelText = cancelText_; okText = okText_;
			poiId = poiId_;
			checkedSite = checkedSite_; onSite = onSite_;
		}
		
	}
	
	@Override
	public void processRequest(Request req, Response resp) throws IOException {
		Context cx = getContext();
		Responder pw = (Responder) cx.get(ServiceKeys.RESPONDER_KEY);
		SuspendGuard suspender = (SuspendGuard) cx.get(ServiceKeys.SUSPENDABLE);
		Session s = (Session) cx.get(ServiceKeys.SESSION);
		ResourceProvider res = (ResourceProvider) s.get(ServiceKeys.RESOURCES);
		PageManager pageManager = (PageManager) cx.get(PageConstants.name);
		DisplaySettings displaySettings = (DisplaySettings) cx.get(FontConstants.FONT_SERVICE_KEY);
		UrlBuilder urlBuilder = (UrlBuilder) s.get(ServiceKeys.URL_BUILDER_KEY);
		ThumbnailLookup thumbLookup = (ThumbnailLookup) cx.get(ThumbnailDefaults.THUMB_TAG);

		Map map = parseParams(req);
		
		String poiToScrollTo = (String)map.get("poiToScrollTo");
		// Stored in the session before the redirect test, so it is kept even when the request is
		// rerouted.
		if(poiToScrollTo != null) s.put(PreferenceKeys.poiToScrollToKey, poiToScrollTo);
		
		// When "gb" is present the request is rerouted instead of rendered; this branch runs
		// outside the suspend/resume pair used below.
		if(map.get("gb") != null) {
			UrlInfo urlInfo = UrlHelper.getUrlInfo(cx);
            UrlHelper.store(cx, getPath(), 2);
            // The new path is the current URL plus "&" and UrlInfo.PARAM_NAME, with the base and
            // one further character cut off: for a base of 12 characters the substring starts at
            // index 13.
            String path = (UrlHelper.getCurrentUrl(cx) + "&" + UrlInfo.PARAM_NAME).substring(urlInfo.getBase().length()+1);
            super.processPath(req, resp, path, false);
            return;
		}
		
		try {
			suspender.suspend();

            String poiId = (String)map.get("poiId");
            
			// Message-key prefix; it stays on the not-visited texts unless the site check below
			// finds the step's flag disabled.
			String prefix = "alertStepNotVisited.";
			boolean checkedSite = false;
			boolean onSite = false;
			
			TourContext tourContext = s.getTourContext();
            
			if(DiaporamaHelper.hasLoa(s)) {
				LocationTracker tracker = s.getTracker();
				MapConfig config = (MapConfig) cx.get(MapConfigKeys.MAP_CONFIG);
				
				// The site check runs only when tracking is off or the position lies outside the
				// map configuration's bounds; an active tracker inside the area leaves both flags
				// false.
				if(!tracker.isActive() || !isInsideBounds(tracker, config)) {
					try {
						// With tracking off and the flag enabled, the prefix stays, onSite becomes
						// true and checkedSite true; with the flag disabled the keys switch to
						// alertStepNotOnSite. A TourException keeps the prefix and onSite
						// unchanged but still sets checkedSite.
						if(!DiaporamaHelper.isFlagEnabled(tourContext.getPoi(poiId), tourContext))
							prefix = "alertStepNotOnSite.";
						else
							onSite = true;
					} catch(TourException e) { /* we don't know, don't alter the text */ }
					
					checkedSite = true;
				}
			}
			String title = Messages.get(prefix+"title");
			String text = Messages.get(prefix+"text");
			
			String tourId = (String)map.get("tourId");
			// Stays empty when the tour details can't be read, so the page still renders without a
			// name.
			String tourName = "";
			try {
				tourName = tourContext.getDetails(tourId).getName();
			} catch(TourException e) {
				e.printStackTrace();
			}

			String askText = Messages.get(prefix + "askShow");
			String cancelText = Messages.get(prefix + "cancel");
			String okText = Messages.get(prefix + "ok");
			
			StepInfo pageInfo = new StepInfo(title, text,
										tourId, tourName, askText, cancelText, okText,
										poiId, checkedSite, onSite);
			// The factory receives these seven services as one array in this fixed order.
			ObjectArray services =
				new ObjectArray(new Object[] {res, s, pageManager, displaySettings, map, urlBuilder, thumbLookup});
			try {
				// A ResourceException while building the component becomes an error response
				// instead of propagating.
				pw.send(resp, pageFactory.createComponent(pageInfo, services));
			} catch(ResourceException e) {
				e.printStackTrace();
				pw.writeError(resp, "cannot get alertStepNotVisited page !");
			}
		} finally {
			// Runs on every exit from the try, including exceptions from rendering.
			suspender.resume();
		}
	}

}
