/*
 * Serves the confirmation page for stopping a tour. processRequest takes its services from the
 * request context and session, reroutes when a "gb" parameter is present, and otherwise fills a
 * StopTourInfo with the alertStopTour texts and the tour's name for pageFactory to render. All
 * work after the parameters are parsed happens between suspend and resume of the context's
 * SuspendGuard, and resume runs even on the early redirect return.
 */
package app.map.alert;

import c.a.font.DisplaySettings;
import c.a.font.FontConstants;
import app.web.page.LateralMenuPage;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import app.core.server.Responder;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.platform.content.PageInfo;
import app.core.data.tour.TourException;
import app.core.data.tour.TourContext;
import app.core.server.url.UrlBuilder;
import app.resources.ItemFactory;
import app.resources.ObjectArray;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.core.server.sync.SuspendGuard;
import app.core.platform.url.UrlHelper;
import app.core.platform.url.UrlInfo;
import app.thumb.cache.ThumbnailDefaults;
import app.thumb.cache.ThumbnailLookup;
import app.text.Messages;
import app.web.handler.AbstractRequestHandler;
import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

import java.io.IOException;
import java.util.Map;

public class AlertStopTourPage extends AbstractRequestHandler {
	/**
	 * Shared by every instance; it builds the page component from a StopTourInfo and the service
	 * array.
	 */
	public static ItemFactory pageFactory = new LateralMenuPage();
	
	/**
	 * Plain holder of the title, body and button texts plus the tour id and name handed to the
	 * page factory.
	 */
	public class StopTourInfo implements PageInfo {
		public String title;
		public String text, tourId, tourName, cancelText, okText;
		
		public StopTourInfo(String title_, String text_,
							String tourId_, String tourName_, String cancelText_, String okText_)
		{
			title = title_; text = text_;
			tourId = tourId_; tourName = tourName_;
			cancelText = cancelText_; okText = okText_;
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
		
		try {
			suspender.suspend();
		
			// A request with "gb" is rerouted rather than rendered; the return still passes
			// through the finally block, so the guard is resumed.
			if(map.get("gb") != null) {
				UrlInfo urlInfo = UrlHelper.getUrlInfo(cx);
	            UrlHelper.store(cx, getPath(), 2);
	            
	            // The path is the current URL plus "&" and UrlInfo.PARAM_NAME, minus the base and
	            // one more character; with a base 12 characters long it starts at index 13.
	            String path = (UrlHelper.getCurrentUrl(cx) + "&" + UrlInfo.PARAM_NAME).substring(urlInfo.getBase().length()+1);
	            super.processPath(req, resp, path, false);
	            return;
			}
			
			TourContext tourService = s.getTourContext();
			
			String title = Messages.get("alertStopTour.title");
			String text = Messages.get("alertStopTour.text");
			
			String tourId = (String)map.get("tourId");
			// Left empty if the tour details lookup throws, so the page renders without a name.
			String tourName = "";
			try {
				tourName = tourService.getDetails(tourId).getName();
			} catch(TourException e) {
				e.printStackTrace();
			}
			String cancelText = Messages.get("alertStopTour.cancel");
			String okText = Messages.get("alertStopTour.ok");
			
			StopTourInfo pageInfo = new StopTourInfo(title, text,
										tourId, tourName, cancelText, okText);
			ObjectArray services =
				new ObjectArray(new Object[] {res, s, pageManager, displaySettings, map, urlBuilder, thumbLookup});
			try {
				// A ResourceException while building the page becomes an error response rather
				// than an exception to the caller.
				pw.send(resp, pageFactory.createComponent(pageInfo, services));
			} catch(ResourceException e) {
				e.printStackTrace();
				pw.writeError(resp, "cannot get alertStopTour page !");
			}
		} finally {
			suspender.resume();
		}
	}

}
