package app.map.alert;

import app.init.AppKeys;
import app.poi.PoiSearch;
import app.poi.PoiSearchHandler;
import app.poi.page.AbstractPoiPage;
import app.web.page.TourFormatter;
import app.core.AppEnvironment;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.geo.GeoLocation;
import app.core.geo.GeoLocationTask;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import web.server.Context;
import web.server.http.Request;
import java.util.Locale;
import java.util.Map;

public class PoiInfoHandler extends AbstractPoiPage {

	@Override
	public void dispatchSearch(Request _params, Session _session, PoiSearch _iter, String _listName) {
		super.dispatchSearch(_params, _session, _iter, _listName);
		GeoLocation geoLocation = (GeoLocation) _session.get(ServiceKeys.geolocation);
		new GeoLocationTask(geoLocation, _session.getContext());
	}

	@Override
	public PoiSearch createPoiController(Session _session, Context _env, AppEnvironment _info,
			TourContext _tour, Locale _locale, Map _userTarget) {
		return new PoiSearchHandler(_session, _env, _info, _tour, _locale, _userTarget);
	}

	@Override
	public int getPoiLimit() {
		return 2;
	}

	@Override
	public String getBaseUrl() {
		return "getInfoFoi?id=";
	}

	@Override
	public String prepareSearch(Request _params) {

		// Call the mother class.
		String baseUrl = super.prepareSearch(_params);

		// Store the zoom value of the poi.
		final Session sessionData = (Session) getContext().get(ServiceKeys.SESSION);
		final String poiId = _params.getParameter("id");
		try {
			// The zoom value is looked up by the requested poi id. On a TourException the
			// trace is printed and the session keeps its previous zoom value, so the page is still
			// returned.
			String poiZoom = TourFormatter.getFirstParamValue(sessionData.getZoomAccessor().getPoi(poiId));
			sessionData.put(AppKeys.zoomKey, poiZoom);
		} catch (TourException _ex) {
			_ex.printStackTrace();
		}

		// Return
		String nextPoi = _params.getParameter("nextPoi");
		// A non-empty nextPoi replaces the url from the parent class. The current time in
		// milliseconds is appended, so two requests for the same poi give different urls.
		if (nextPoi != null && nextPoi.length() != 0) {
			return "getInfoFoi?id=" + nextPoi + "&TS=" + System.currentTimeMillis();
		}
		return baseUrl;
	}
}
