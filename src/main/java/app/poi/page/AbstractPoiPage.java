package app.poi.page;

import app.core.AppEnvironment;
import app.core.ClientConfig;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.tour.model.PoiDetails;
import app.core.tour.model.PoiList;
import app.core.tour.model.PoiRef;
import app.core.tour.model.record.PoiRecord;
import app.core.tour.model.record.PoiRecordProvider;
import app.core.tracking.PageView;
import app.core.tracking.Tracker;
import c.a.drawing.DrawingConstants;
import c.a.drawing.PenDrawer;
import app.render.SearchResultRenderer;
import app.web.template.PageTemplate;

import app.poi.PoiKeys;
import app.poi.PoiSearch;
import app.web.handler.AbstractRequestHandler;

import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Generator for the dynamic map page.
 */
public abstract class AbstractPoiPage extends AbstractRequestHandler {
    /**
     * When null, renderPage falls back to SearchResultRenderer.renderDefault.
     */
    public SearchResultRenderer pageDelegate = null;

    /**
     * Updates the selection path on the map.
     *
     * @param req The page request
     */
    public void updateSelection(Request req) {
        Context con = this.getContext();
        Session site = (Session)con.get(ServiceKeys.SESSION);
        TourContext src = site.getTourContext();

        // -- Find the POI that was selected on the screen.
        PenDrawer pen = (PenDrawer)con.get(DrawingConstants.PEN_DRAWER);
        // Without a pen in the container, nothing is looked up or drawn.
        if (pen == null) {
            return;
        }

        String poiId = req.getParameter("id");
        PoiRecord poi = findPoiById(src, poiId);
        if (poi != null) {
            // A point, with equal start and end, only moves the pen; any other segment, horizontal
            // and vertical ones too, is drawn.
            if ((poi.getEndX() == poi.getStartX())
                    && (poi.getEndY() == poi.getStartY())) {
                pen.moveTo(poi.getStartX(), poi.getStartY());
            }
            else {
            	pen.drawLine(poi.getStartX(), poi.getStartY(), poi.getEndX(), poi.getEndY());
            }
        }
    }

    /**
     * Triggers the different controllers to prepare the page data according to the user selection.
     *
     * @param req The page request
     * @param ctx The user session
     * @param controller The controller of various sub-contexts
     * @param poiId The selected POI ID
     */
    public void dispatchSearch(Request req, Session ctx, PoiSearch controller, String poiId) {
        // Subclasses can override this to prepare other controllers. The default only runs the POI
        // search.
        controller.search(ctx, poiId);
    }

    /**
     * Renders the dynamic page.
     *
     * @param ctx The associated user ctx
     * @param controller The poi controller
     * @param poiId The ID of the selected poi.
     */
    public void renderPage(Session ctx, PoiSearch controller, String poiId) {
        PageTemplate templates =
            (PageTemplate)((Map)this.getContext().get(ServiceKeys.templatesKey)).get(ServiceKeys.defaultTemplateKey);
        ClientConfig config = (ClientConfig)ctx.get(ServiceKeys.clientConfigKey);
        if (this.pageDelegate != null) {
            this.pageDelegate
                    .render(ctx, templates, poiId, controller, true, config.getDisplayMode());
        }
        else {
            SearchResultRenderer.renderDefault(ctx, templates, poiId, controller, true, config.getDisplayMode());
        }
    }

    /**
     * Returns whether page contents must be rendered.
     *
     * @return <code>true</code> unless overwritten
     */
    public boolean shouldRender() {
        return true;
    }

    /**
     * Process the page request.
     *
     * @param req The page request
     * @param resp The response which is to be sent to the browser
     * @throws IOException if input / output fails
     */
    @Override
    public void processRequest(Request req, Response resp) throws IOException {
        // prepareSearch runs first: it searches, renders and builds the URL passed to processPath.
        // Tracking and selection drawing happen afterwards.
        super.processPath(req, resp, prepareSearch(req), false);
        Session ctx = (Session)this.getContext().get(ServiceKeys.SESSION);

        String ready = req.getParameter("ready");
        // A PageView is created only when the "ready" parameter is present and non-empty.
        if ((ready != null) && (ready.length() > 0)) {
            final Tracker tracker = (Tracker)ctx.get(ServiceKeys.trackerKey);
            new PageView(tracker, ctx.getSessionId());
        }

        updateSelection(req);
    }

    /**
     * Prepares the POI search and updates the state of the poi controller before rendering the page.
     *
     * @param req The page request
     * @return the destination URL
     */
    public String prepareSearch(Request req) {
        Context workbench = this.getContext();
        Session site = (Session)workbench.get(ServiceKeys.SESSION);
        PoiSearch poiController = (PoiSearch)workbench.get(PoiKeys.poiKey);
        // The controller is created lazily, once per container, and cached under poiKey. Later
        // requests reuse it and its search state.
        if (poiController == null) {
            AppEnvironment env = (AppEnvironment)site.get(ServiceKeys.ENVIRONMENT);
            Locale locale = (Locale)workbench.get(ServiceKeys.LOCALE);
            Map i18n = (Map)workbench.get(ServiceKeys.i18nKey);
            poiController =
                createPoiController(site, workbench, env, site.getTourContext(), locale, i18n);
            workbench.put(PoiKeys.poiKey, poiController);
        }

        // The same "id" parameter drives the search, the rendering and the returned URL.
        String poiId = req.getParameter("id");
        dispatchSearch(req, site, poiController, poiId);

        // The search has already run even when rendering is skipped.
        if (shouldRender()) {
            renderPage(site, poiController, poiId);
        }

        return buildUrlWithIds(poiId);
    }

    /**
     * Creates the POI search controller.
     *
     * @param site The associated site
     * @param containers The component container
     * @param env The application environment
     * @param src The instance of tour source in this site
     * @param locale The user's locale
     * @param i18n The i18n texts
     * @return The controller for POI searches
     */
    public abstract PoiSearch createPoiController(Session site, Context containers,
            AppEnvironment env, TourContext src, Locale locale, Map i18n);

    /**
     * Looks up the POI record for the given ID or <code>null</code>.
     *
     * @param src The tour source
     * @param poiId The POI record ID
     * @return the POI record for the given ID or <code>null</code> if no such record exists
     */
    public PoiRecord findPoiById(TourContext src, String poiId) {
        PoiRecord result = null;
        try {
            PoiDetails details = src.getDetails(poiId);
            // The record from the details is preferred; the record from getPoi is only a fallback.
            // A TourException yields null.
            if (details.hasRecord()) {
                result = details.getRecord();
            }
            if (result == null) {
                PoiRecordProvider prov = src.getPoi(poiId);
                if (prov != null) {
                    result = prov.getRecord();
                }
            }
        } catch (TourException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gets the fixed parameters of the page request.
     *
     * @return the fixed parameters of the page request
     */
    public abstract String getBaseUrl();

    /**
     * Gets the maximum number of list items to be included into the URL that follows the page search.
     * @return The maximum number of list items to be included into the URL that follows the page search.
     */
    public abstract int getPoiLimit();

    /**
     * Composes the next URL which contains the IDs of the selected POI and the subsequent list items.
     *
     * @param poiId The selected POI ID
     * @return The constructed URL
     * @see #getPoiLimit()
     */
    public String buildUrlWithIds(String poiId) {
        Session site = (Session)this.getContext().get(ServiceKeys.SESSION);
        TourContext src = site.getTourContext();
        String baseUrl = getBaseUrl();
        final int targetCount = getPoiLimit();

        // A limit of -1 or a missing base URL gives the plain URL, with no ID list.
        if (baseUrl == null || targetCount == -1) {
            return buildUrl(poiId);
        }
        try {
            PoiList items = src.getPoi(poiId).getFollowing(targetCount);
            if (items != null && items.size() > 0) {
                PoiRef poiRef = items.get(0);
                if (poiRef != null) {
                    String targetUrl = poiRef.getId();
                    // For following items A, B, C this builds "A&id1=B&id2=C". The first ID is
                    // appended bare, directly after baseUrl.
                    for (int refCount = items.size(), idx = 1; idx < refCount; ++idx) {
                        targetUrl += "&id" + idx + "=" + items.get(idx).getId();
                    }
                    // TS carries the current time in milliseconds, so successive URLs differ.
                    return baseUrl + targetUrl + "&TS=" + new Date().getTime();
                }
            }
        } catch (TourException e) {
            // falls back to the plain URL below
        }
        // Reached when there are no following items, the first item is null, or the lookup throws
        // TourException.
        return buildUrl(poiId);
    }

    /**
     * Composes the next URL for searches using the given POI ID.
     *
     * @param poiId The next POI ID
     * @return The constructed URL
     */
    public String buildUrl(String poiId) {
        // Unlike the ID-list URL, this one also carries afterSelect=1.
        return getBaseUrl() + poiId + "&TS=" + System.currentTimeMillis() + "&afterSelect=1";
    }
}
