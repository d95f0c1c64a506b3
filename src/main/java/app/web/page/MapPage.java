/*
 * Builds the map screen of the app as one complete HTML document, returned as a named item.
 * createComponent takes its inputs from an object list (resource provider, display settings,
 * session, page manager) and from session entries for the current tour, about and credits ids. The
 * tour id decides most of the lateral menu, and the other ids add their own entries.
 * getMainMenuClass and hasShowSteps are called while the page is built, to style the bottom bar
 * and to decide whether it gets a steps link. The emitted JavaScript starts the map on document
 * ready and retries it on timers until one attempt succeeds.
 */
package app.web.page;

import app.core.Session;
import app.model.PageRequest;
import app.core.data.tour.TourException;
import c.a.font.DisplaySettings;
import app.init.AppKeys;
import app.attributes.AppAttributeKeys;
import app.util.log.Log;
import app.ui.map.MapSpec;
import app.poi.PoiKeys;
import app.poinumber.NumberStore;
import app.resources.Component;
import app.resources.ItemFactory;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.text.Messages;
import app.core.server.url.UrlBuilder;
import app.eldenor.PageManager;

/**
 * Page generator for the map view; link visibility rules come from DiaporamaHelper methods such as
 * hasStopRouteButton, hasShare and getPoweredByUrl.
 */
public class MapPage extends DiaporamaHelper {

    /**
     * Returns the CSS classes of the bottom main menu: "main_menu  main_menu_1" with no search
     * entry in the session, or "main_menu  main_menu_1 main_menu_2" once one is set, so the
     * stylesheet can restyle the bar while a tour is active.
     */
    public final String getMainMenuClass(Session session)
    {
        String className = "main_menu  main_menu_1";

        if (session.get(PoiKeys.searchKey) != null)
            className += " main_menu_2";

        return className;
    }

    /**
     * Result is the superclass answer OR "tour not flagged as first", but only when a tour id is
     * in the session. With no tour it is always false, even though the superclass is still asked
     * first.
     */
    @Override
    public boolean hasShowSteps(Session session) {

        // The tour id is stored under the search key, so a null value here means no tour is
        // active.
        String tour = (String) session.get(PoiKeys.searchKey);
        boolean hasShowSteps = super.hasShowSteps(session);

        if (tour == null) {
            return false;
        } else {
            // If the tour lookup or flag check throws TourException, the exception is swallowed
            // and the superclass value is returned unchanged.
            try {
                // steps are also shown when the tour is not flagged as first
                if (TourFormatter.isFirstFlag(session.getTourContext().getPoi(tour)) == false && hasShowSteps == false) {
                    hasShowSteps = true;
                }
            } catch (TourException e) {}
            return hasShowSteps;
        }
    }

    /**
     * Builds the whole map page as one HTML string. The tag must be an ObjectList, and the request
     * must be a MapSpec, or a cast fails. The session, resource provider and page manager are
     * used directly, so each must be present in the list.
     */
    @Override
    public Component createComponent( PageRequest request, ItemFactory.Tag tag) {

        // Every dependency below is looked up by class in this list, so the caller must put the
        // instances in it.
        ObjectList params = (ObjectList) tag;

        ResourceProvider resourceProvider = (ResourceProvider) params.findInstance(ResourceProvider.class);
        // The URL builder turns the relative asset paths below into the URLs written into link and
        // script tags.
        UrlBuilder urlBuilder = resourceProvider.getConfiguration();

        // Display settings may be absent; every later use checks for null and falls back to medium
        // font size.
        DisplaySettings displaySettings = (DisplaySettings) params.findInstance(DisplaySettings.class);

        // The session is dereferenced at once, so a list without a Session fails here with a
        // NullPointerException.
        Session session = (Session) params.findInstance(Session.class);
        // Null tour means no tour is running; this one value switches most of the lateral menu
        // entries below.
        String tour = (String) session.get(PoiKeys.searchKey);
        String aboutId = (String) session.get(AppKeys.trackKey);
        String creditsId = (String) session.get(AppKeys.zoomKey);

        PageManager pageManager = (PageManager) params.findInstance(PageManager.class);
        boolean hasMultiplePages = pageManager.hasMultiplePages();
        // The number store is only dereferenced inside tour != null conditions, so it must be in
        // the session whenever a tour id is.
        NumberStore numberStore = (NumberStore) session.get(AppAttributeKeys.FOI_LIST_KEY);

        MapSpec mapRequest = (MapSpec) request;

        // Logs a query-style string built from the map request. The layer part is added only when
        // the layer is non-null and non-empty, and mpp only when non-null; e.g. layer "" and mpp
        // null log just the movie id part.
        Log.getInstance().log("UMAPxxcm.svg?MVD_ID=" +
                mapRequest.getMovieId() +
                (mapRequest.getLayer() != null && mapRequest.getLayer().length() != 0 ? "&layer=" + mapRequest.getLayer() : "") +
                (mapRequest.getMpp() != null ? "&mpp=" + mapRequest.getMpp() : ""));

        // All markup is appended in document order into this one buffer.
        StringBuffer buffer = new StringBuffer();

        buffer.append("<!doctype html>\n");
        buffer.append("<html lang=\"fr\">\n");

        buffer.append("<head>\n");

        buffer.append("<meta charset=\"UTF-8\">\n");
        buffer.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");

        buffer.append("<link type=\"text/css\" href=\"");
        buffer.append(urlBuilder.build("/css/briravio/reset.min.css", true));
        buffer.append("\" rel=\"stylesheet\">\n");

        buffer.append("<link type=\"text/css\" href=\"");
        buffer.append(urlBuilder.build("/css/briravio/layout.min.css", true));
        buffer.append("\" rel=\"stylesheet\">\n");

        buffer.append("<link type=\"text/css\" href=\"");
        buffer.append(urlBuilder.build("/css/theme/theme.min.css", true));
        buffer.append("\" rel=\"stylesheet\">\n");

        // Global flag shared by the inline scripts below; displayGlesidMap reads it to choose
        // between hiding and starting the map.
        buffer.append("<script>\n");
        buffer.append("\t\tvar lateral_menu_is_open = false;\n");
        buffer.append("\t</script>\n");

        buffer.append("<script>");
        // Maps a body font class to a fontManager call: 'fontSize_M' and 'fontSize_L' select M and
        // L, and any other value, including unknown ones, selects XL. The argument is returned
        // unchanged.
        buffer.append("function setBodyFontSize(fontSize)\t{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); } return fontSize; }");
        buffer.append("</script>\n");

        buffer.append("<script>\n");
        buffer.append("\t\tfunction displayGlesidMap()\n");
        buffer.append("\t\t{\n");
        buffer.append("\t\t\tif(!lateral_menu_is_open) {\n");
        buffer.append("\t\t\t\tfglesHide();\n");
        buffer.append("\t\t\t} else {\n");
        buffer.append("\t\t\t\tinitMap();\n");
        buffer.append("\t\t\t}\n");
        buffer.append("\t\t}\n");
        buffer.append("\t</script>\n");

        // addFunctionMainMenuButton uses jQuery, which is loaded only further down, so it must not
        // run until initMap's delayed callback.
        buffer.append("<script>\n");
        buffer.append("\t\tfunction addFunctionMainMenuButton()\n");
        buffer.append("\t\t{\t\n");

        buffer.append("\t\t\t$('.lateral_menu_button').attr('href', 'javascript:displayLateralMenu();');\n");

        buffer.append("\t\t}\n");
        buffer.append("\t</script>\n");

        buffer.append("<script>");
        // Map-specific script supplied by the helper class, placed before the libraries are
        // loaded.
        buffer.append(getMapScript());
        buffer.append("</script>\n");

        // Libraries are loaded after the inline scripts; those scripts only define functions and
        // variables, and nothing runs before jQuery exists except declarations.
        buffer.append("<script type=\"text/javascript\" src=\"");
        buffer.append(urlBuilder.build("/js/briravio/jquery.min.js", true));
        buffer.append("\"></script>\n");

        buffer.append("<script type=\"text/javascript\" src=\"");
        buffer.append(urlBuilder.build("/js/briravio/jquery.nicescroll.min.js", true));
        buffer.append("\"></script>\n");

        buffer.append("<script type=\"text/javascript\" src=\"");
        buffer.append(urlBuilder.build("/js/briravio/quo.min.js", true));
        buffer.append("\"></script>\n");

        buffer.append("<script type=\"text/javascript\" src=\"");
        buffer.append(urlBuilder.build("/js/briravio/idangerous.swiper.min.js", true));
        buffer.append("\"></script>\n");

        buffer.append("<script type=\"text/javascript\" src=\"");
        buffer.append(urlBuilder.build("/js/briravio/briravio.min.js", true));
        buffer.append("\"></script>\n");

        buffer.append("<script type=\"text/javascript\" src=\"");
        buffer.append(urlBuilder.build("/js/briravio/map.min.js", true));
        buffer.append("\"></script>\n");

        buffer.append("</head>\n");

        buffer.append("<body class=\"");
        // Body class is the settings' class or "fontSize_M" when there are no settings, plus
        // "pageCarte"; the onunload handler hides the map view when the page is left.
        buffer.append((displaySettings!=null?displaySettings.getBodyClass():"fontSize_M")+" pageCarte");
        buffer.append("\" onunload=\"fglesHide();\">\n");

        buffer.append("<div class=\"wrapper\">\n");

        buffer.append("<div class=\"main_content\">\n");

        buffer.append("<div class=\"body_background_wrapper\">\n");
        buffer.append("<div class=\"body_background\">\n");
        buffer.append("</div>\n");
        buffer.append("</div>\n");

        // Map toolbar: zoom in, zoom out, recenter and orient, each a javascript: link to a
        // function defined in the loaded scripts.
        buffer.append("<div class=\"header_carte header_carte4\">\n");
        buffer.append("<a class=\"button_carte\" href=\"javascript:carteZoomPlus();\">\n");
        buffer.append("<span class=\"icon-map-zoom-plus\"></span>\n");
        buffer.append("</a>\n");

        buffer.append("<a class=\"button_carte\" href=\"javascript:carteZoomMoins();\">\n");
        buffer.append("<span class=\"icon-map-zoom-moins\"></span>\n");
        buffer.append("</a>\n");

        buffer.append("<a class=\"button_carte\" href=\"javascript:carteRecentrer();\">\n");
        buffer.append("<span class=\"icon-map-recentrer\"></span>\n");
        buffer.append("</a>\n");

        buffer.append("<a class=\"button_carte\" href=\"javascript:carteOrienter();\">\n");
        buffer.append("<span class=\"icon-map-orienter\"></span>\n");
        buffer.append("</a>\n");

        buffer.append("<div class=\"clear\">\n");
        buffer.append("</div>\n");

        buffer.append("</div>\n");

        // Empty container the map script works with; it stays empty in the served HTML.
        buffer.append("<div id=\"glesid\">\n");
        buffer.append("</div>\n");

        buffer.append("</div> \n");

        // Has no href in the markup; addFunctionMainMenuButton adds one after the map has started.
        buffer.append("<a class=\"lateral_menu_button  icon-menu  shadow\">\n");
        buffer.append("</a>\n");

        buffer.append("<nav class=\"lateral_menu\">\n");
        buffer.append("<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">");
        buffer.append(Messages.get("menu.title"));
        buffer.append("</a>\n");
        buffer.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
        buffer.append("<div class=\"lateral_menu_content_wrapper\">\n");

        buffer.append("<a class=\"lateral_menu_item\" href=\"");
        buffer.append("javascript:jsGo.go('getWelcomePage')");
        buffer.append("\">\n");
        buffer.append("<div class=\"lateral_menu_item_img\">\n");
        buffer.append("<span class=\"icon-home\"></span>\n");
        buffer.append("</div>\n");
        buffer.append("<div class=\"lateral_menu_item_text\">");
        buffer.append(Messages.get("menu.home"));
        buffer.append("</div>\n");
        buffer.append("</a>\n");

        buffer.append("<div class=\"lateral_menu_double_border\">\n");
        buffer.append("</div>\n");

        // "Your tour" links to the running tour, or, when there is no tour and only one page, to
        // the first page id. With no tour and several pages the entry is skipped; with no tour and
        // one page, getPages() must return at least one element or indexing [0] throws.
        if(tour != null || !hasMultiplePages)
        {
            buffer.append("<a class=\"lateral_menu_item\" href=\"");
            buffer.append("javascript:jsGo.go('getInfoFoi?id=" +
                    (tour != null ? tour : (pageManager.getPages())[0]) +
                    "')");
            buffer.append("\">\n");
            buffer.append("<div class=\"lateral_menu_item_img\">\n");
            buffer.append("<span class=\"icon-location\"></span>\n");
            buffer.append("</div>\n");
            buffer.append("<div class=\"lateral_menu_item_text\">");
            buffer.append(Messages.get("menu.yourTour"));
            buffer.append("</div>\n");
            buffer.append("</a>");
        }

        // The thin border goes before the steps entry and uses the same tour != null condition.
        if(tour != null)
        {
            buffer.append("<div class=\"lateral_menu_simple_border\">\n");
            buffer.append("</div>");
        }

        if(tour != null)
        {
            buffer.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
            buffer.append("javascript:jsGo.go('getRoutePOIs')");
            buffer.append("\">\n");
            buffer.append("<div class=\"lateral_menu_item_img\">\n");
            buffer.append("<span class=\"icon-th-list\"></span>\n");
            buffer.append("</div>\n");
            buffer.append("<div class=\"lateral_menu_item_text\">");
            buffer.append(Messages.get("menu.steps"));
            buffer.append("</div>\n");
            buffer.append("</a>");
        }

        // This border comes before whichever of the enter-code, credits or stop-tour entries
        // follows, so it is drawn only with a tour and at least one of them present.
        if(tour != null && (numberStore.hasKeysWithPrefix(tour) || creditsId != null || hasStopRouteButton(session)))
        {
            buffer.append("<div class=\"lateral_menu_simple_border\">\n");
            buffer.append("</div>");
        }

        // The enter-code entry appears only if the number store holds keys that start with the
        // tour id.
        if(tour != null && numberStore.hasKeysWithPrefix(tour))
        {
            buffer.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
            buffer.append("javascript:jsGo.go('getPoiNumber')");
            buffer.append("\">\n");
            buffer.append("<div class=\"lateral_menu_item_img\">\n");
            buffer.append("<span class=\"icon-input-text\"></span>\n");
            buffer.append("</div>\n");
            buffer.append("<div class=\"lateral_menu_item_text\">");
            buffer.append(Messages.get("menu.enterCode"));
            buffer.append("</div>\n");
            buffer.append("</a>");
        }

        // Follows the enter-code entry under the same condition, separating it from the credits
        // entry.
        if(tour != null && numberStore.hasKeysWithPrefix(tour) )
        {
            buffer.append("<div class=\"lateral_menu_simple_border\">\n");
            buffer.append("</div>");
        }

        // The credits entry depends only on the credits id, not on the tour.
        if(creditsId != null)
        {
            buffer.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
            buffer.append("javascript:jsGo.go('getInfoFoi?id=" + creditsId + "')");
            buffer.append("\">\n");
            buffer.append("<div class=\"lateral_menu_item_img\">\n");
            buffer.append("<span class=\"icon-info\"></span>\n");
            buffer.append("</div>\n");
            buffer.append("<div class=\"lateral_menu_item_text\">");
            buffer.append(Messages.get("menu.credits"));
            buffer.append("</div>\n");
            buffer.append("</a>");
        }

        // hasStopRouteButton is evaluated separately for the border and for the entry; both must
        // give the same answer for them to appear together.
        if(tour != null && hasStopRouteButton(session))
        {
            buffer.append("<div class=\"lateral_menu_simple_border\">\n");
            buffer.append("</div>");
        }

        if(tour != null && hasStopRouteButton(session))
        {
            buffer.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
            // The tour id is passed as tourId so the stop confirmation page knows which tour to
            // end.
            buffer.append("javascript:jsGo.go('getAlertStopTour?tourId=" + tour + "')");
            buffer.append("\">\n");
            buffer.append("<div class=\"lateral_menu_item_img\">\n");
            buffer.append("<span class=\"icon-logout\"></span>\n");
            buffer.append("</div>\n");
            buffer.append("<div class=\"lateral_menu_item_text\">");
            buffer.append(Messages.get("menu.stopTour"));
            buffer.append("</div>\n");
            buffer.append("</a>");
        }

        buffer.append("<div class=\"lateral_menu_double_border\">\n");
        buffer.append("</div>\n");

        // The map entry and the double borders around it are unconditional.
        buffer.append("<a class=\"lateral_menu_item\" href=\"");
        buffer.append("javascript:jsGo.go('getMapIFoiList')");
        buffer.append("\">\n");
        buffer.append("<div class=\"lateral_menu_item_img\">\n");
        buffer.append("<span class=\"icon-map\"></span>\n");
        buffer.append("</div>\n");
        buffer.append("<div class=\"lateral_menu_item_text\">");
        buffer.append(Messages.get("menu.map"));
        buffer.append("</div>\n");
        buffer.append("</a>\n");

        buffer.append("<div class=\"lateral_menu_double_border\">\n");
        buffer.append("</div>\n");

        // The tours list is shown only when no tour is running and the page manager reports
        // several pages, which is the complement of the single-page case used for "Your tour"
        // above.
        if(hasMultiplePages && tour == null)
        {
            buffer.append("<a class=\"lateral_menu_item\" href=\"");
            buffer.append("javascript:jsGo.go('getRoutes')");
            buffer.append("\">\n");
            buffer.append("<div class=\"lateral_menu_item_img\">\n");
            buffer.append("<span class=\"icon-list-current\"></span>\n");
            buffer.append("</div>\n");
            buffer.append("<div class=\"lateral_menu_item_text\">");
            buffer.append(Messages.get("menu.theTours"));
            buffer.append("</div>\n");
            buffer.append("</a>");
        }

        if(hasMultiplePages && tour == null)
        {
            buffer.append("<div class=\"lateral_menu_double_border\">\n");
            buffer.append("</div>");
        }

        // The about entry depends only on the track key id, not on the tour.
        if(aboutId != null)
        {
            buffer.append("<a class=\"lateral_menu_item\" href=\"");
            buffer.append("javascript:jsGo.go('getInfoFoi?id=" + aboutId + "')");
            buffer.append("\">\n");
            buffer.append("<div class=\"lateral_menu_item_img\">\n");
            buffer.append("<span class=\"icon-copyright\"></span>\n");
            buffer.append("</div>\n");
            buffer.append("<div class=\"lateral_menu_item_text\">");
            buffer.append(Messages.get("menu.about"));
            buffer.append("</div>\n");
            buffer.append("</a>");
        }

        buffer.append("<div class=\"lateral_menu_double_border\">\n");
        buffer.append("</div>\n");

        // hasShare is called twice, once for the entry and once for its border.
        if (hasShare(session)) {
            buffer.append("<a class=\"lateral_menu_item\" href=\"");
            buffer.append("javascript:shareDialog.show()");
            buffer.append("\">\n");
            buffer.append("<div class=\"lateral_menu_item_img\">\n");
            buffer.append("<span class=\"icon-share-android\"></span>\n");
            buffer.append("</div>\n");
            buffer.append("<div class=\"lateral_menu_item_text\">");
            buffer.append(Messages.get("menu.share"));
            buffer.append("</div>\n");
            buffer.append("</a>");
        }

        if (hasShare(session)) {
            buffer.append("<div class=\"lateral_menu_double_border\">\n");
            buffer.append("</div>");
        }

        // Font size picker: three links, one per size, each calling setCurrentBodyFontSize with
        // its letter.
        buffer.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
        buffer.append("<div class=\"lateral_menu_item_img\">\n");
        buffer.append("<span class=\"icon-fontsize\"></span>\n");
        buffer.append("</div>\n");
        buffer.append("<div class=\"lateral_menu_item_text\">\n");

        buffer.append("<a class=\"");
        // The matching size gets " active" appended after the space already present, e.g. for M
        // the class becomes "lateral_menu_item_text_zoomM  active"; with no display settings no
        // link is active.
        buffer.append("lateral_menu_item_text_zoomM " + (displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.M ? " active" : ""));
        buffer.append("\" href=\"javascript:setCurrentBodyFontSize('M');\">\n");
        buffer.append("\t\t\t\t\t\t\tA\n");
        buffer.append("\t\t\t\t\t\t\t</a>\n");

        buffer.append("<a class=\"");
        buffer.append("lateral_menu_item_text_zoomL " + (displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.L ? " active" : ""));
        buffer.append("\" href=\"javascript:setCurrentBodyFontSize('L');\">\n");
        buffer.append("\t\t\t\t\t\t\tA\n");
        buffer.append("\t\t\t\t\t\t\t</a>\n");

        buffer.append("<a class=\"");
        buffer.append("lateral_menu_item_text_zoomXL " + (displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.XL ? " active" : ""));
        buffer.append("\" href=\"javascript:setCurrentBodyFontSize('XL');\">\n");
        buffer.append("\t\t\t\t\t\t\tA\n");
        buffer.append("\t\t\t\t\t\t\t</a>\n");

        buffer.append("<div class=\"clear\"></div>\n");
        buffer.append("</div>\n");
        buffer.append("</div>\n");

        buffer.append("<div class=\"lateral_menu_double_border\">\n");
        buffer.append("</div>\n");

        buffer.append("<a class=\"lateral_menu_item\" href=\"");
        buffer.append("javascript:app.displayExitDialog()");
        buffer.append("\">\n");
        buffer.append("<div class=\"lateral_menu_item_img\">\n");
        buffer.append("<span class=\"icon-power\"></span>\n");
        buffer.append("</div>\n");
        buffer.append("<div class=\"lateral_menu_item_text\">");
        buffer.append(Messages.get("menu.quit"));
        buffer.append("</div>\n");
        buffer.append("</a>\n");

        buffer.append("<div class=\"lateral_menu_briravio\">\n");
        buffer.append(Messages.get("menu.poweredByBriravio"));
        buffer.append("\n");

        buffer.append("<a class=\"logo_briravio\"");

        // The logo link gets an href only when the helper returns a URL; otherwise the anchor is
        // written without one.
        if (DiaporamaHelper.getPoweredByUrl(session) != null) {
            buffer.append(" href=\"");
            buffer.append(DiaporamaHelper.getPoweredByUrl(session));
            buffer.append("\"");
        }
        buffer.append(">\n");
        buffer.append("</a>\n");

        buffer.append("<br>\n");
        buffer.append(Messages.get("menu.poweredByBriravio2"));
        buffer.append("\n");
        buffer.append("</div>\n");

        buffer.append("</div>\n");
        buffer.append("</div>\n");

        buffer.append("</nav>\n");

        buffer.append("<div class=\"lateral_menu_mask  display_none\">\n");
        buffer.append("</div>\n");

        // Bottom bar classes come from getMainMenuClass, so they change when a tour is running.
        buffer.append("<nav class=\"");
        buffer.append(getMainMenuClass(session));
        buffer.append("\">\n");
        // Back button sends the navigation call goBack.
        buffer.append("<a class=\"main_menu_item  main_menu_item_1\" href=\"");
        buffer.append("javascript:jsGo.go('goBack')");
        buffer.append("\">\n");
        buffer.append("<span><i class=\"icon-left-open\"></i></span>\n");
        buffer.append("</a>\n");

        // Item 2 gets both its href and its label only when a tour is running and hasShowSteps
        // agrees; otherwise an empty, inert anchor is written.
        buffer.append("<a class=\"main_menu_item  main_menu_item_2\"");
        if( tour != null && hasShowSteps(session))
        {
            buffer.append(" href=\"");
            buffer.append("javascript:jsGo.go('getRoutePOIs')");
            buffer.append("\"");
        }
        buffer.append(">\n");
        buffer.append("<span>"+
                (tour != null && hasShowSteps(session)?Messages.get("bottomBar.steps"):"")+
                "</span>\n");
        buffer.append("</a>\n");

        // Items 3 and 4 are written empty with no link.
        buffer.append("<a class=\"main_menu_item  main_menu_item_3\">\n");
        buffer.append("<span></span>\n");
        buffer.append("</a>\n");

        buffer.append("<a class=\"main_menu_item  main_menu_item_4\">\n");
        buffer.append("<span></span>\n");
        buffer.append("</a>\n");

        buffer.append("<div class=\"clear\"></div>\n");
        buffer.append("</nav> \n");
        // Closes the wrapper opened at the start of the body.
        buffer.append("</div>\n");

        buffer.append("<script>");
        // realInitMap passes a name built from the lowercased language code, e.g. code "FR" gives
        // 'gui_map_fr', and returns the call's result, which initMap checks against true.
        buffer.append("function realInitMap() { return fglesSync('gui_map_"+
                Messages.getLanguageCode().toLowerCase()+
                "'); }");
        buffer.append("</script>\n");

        // Timer handles for the scheduled retries; they are globals so that a successful initMap
        // can cancel the remaining ones.
        buffer.append("<script>\n");
        buffer.append("    \tvar myTO1;\n");
        buffer.append("    \tvar myTO2;\n");
        buffer.append("    \tvar myTO3;\n");
        buffer.append("    \tvar myTO4;\n");
        // On the first attempt where realInitMap returns true, every pending retry timer is
        // cleared, and 500 ms later the lateral menu button is wired. A failed attempt does
        // nothing and waits for the next timer.
        buffer.append("\t\tfunction initMap() { \n");
        buffer.append("\t\t\tif (realInitMap() == true) {\n");
        buffer.append("\t\t\t\tif (myTO1) {\n");
        buffer.append("\t    \t\t\tclearTimeout(myTO1);\n");
        buffer.append("\t    \t\t}\n");
        buffer.append("\t    \t\tif (myTO2) {\n");
        buffer.append("\t    \t\t\tclearTimeout(myTO2);\n");
        buffer.append("\t    \t\t}\n");
        buffer.append("\t    \t\tif (myTO3) {\n");
        buffer.append("\t    \t\t\tclearTimeout(myTO3);\n");
        buffer.append("\t    \t\t}\n");
        buffer.append("\t    \t\tif (myTO4) {\n");
        buffer.append("\t    \t\t\tclearTimeout(myTO4);\n");
        buffer.append("\t    \t\t}\n");
        buffer.append("\t\t\t\tsetTimeout(function(){\n");
        buffer.append("\t\t\t\t\taddFunctionMainMenuButton();\n");
        buffer.append("\t\t\t\t},500);\n");
        buffer.append("\t\t\t} \n");
        buffer.append("\t\t}\n");
        buffer.append("    </script>\n");
        buffer.append("<script>\n");
        // On document ready the touch and hover handlers are bound, and then the map is started
        // once right away and retried at 150, 700, 1500 and 3000 ms. Up to five attempts in total
        // stop early once one succeeds.
        buffer.append("\t\t$(document).ready(function(){\n");
        buffer.append("\t\t\tpreventGhostClick(500);\n");
        buffer.append("\t\t\tbindLateralMenuMaskTouch();\n");
        buffer.append("\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n");
        buffer.append("\t\t\tbindLateralMenuItemHover();\n");
        buffer.append("\t\t\tbindMainMenuHover();\n");
        buffer.append("\t\t\tbindButtonCarteHover();\n");
        buffer.append("\t\t\tinitMap();\n");
        buffer.append("\t\t\tmyTO1 = setTimeout('initMap()',150);\n");
        buffer.append("\t\t\tmyTO2 = setTimeout('initMap()',700);\n");
        buffer.append("\t\t\tmyTO3 = setTimeout('initMap()',1500);\n");
        buffer.append("\t\t\tmyTO4 = setTimeout('initMap()',3000);\n");
        buffer.append("\t\t});\n");
        buffer.append("\t</script>\n");
        buffer.append("</body>\n");
        buffer.append("</html>\n");

        // The finished HTML is wrapped together with the original request as the page's component.
        return new NamedItem(buffer.toString(), request);
    }
}
