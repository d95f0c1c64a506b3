/*
 * Builds the full HTML document for the alert shown when a tour has not been started, and returns
 * it wrapped in a NamedItem tied to the request. createComponent takes its collaborators (URL
 * builder, display settings, session, page manager) from the ObjectList passed as the tag. It
 * reads tour, track and credits ids and a number store from the session, and takes the alert texts
 * from the request. The head links stylesheets and scripts through the URL builder. The body holds
 * the alert, a side menu whose items follow session state, two answer buttons and a bottom bar,
 * and a closing script binds handlers once the document is ready.
 */
package app.web.page;

import app.attributes.AppAttributeKeys;
import app.core.Session;
import app.model.PageRequest;
import app.core.server.url.UrlBuilder;
import app.text.Messages;
import app.init.AppKeys;
import app.map.alert.AlertTourNotStartedPage.TourNotStartedInfo;
import app.poi.PoiKeys;
import app.poinumber.NumberStore;
import app.resources.Component;
import app.resources.ItemFactory.Tag;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import c.a.font.DisplaySettings;
import c.a.font.DisplaySettings.FontSize;
import app.eldenor.PageManager;

/**
 * Stateless renderer: every value it uses is fetched inside createComponent, so each call builds a
 * fresh page from the current session.
 */
public class TourPageRenderer extends DiaporamaHelper {

	/**
	 * Produces the page in one pass, appending markup in the order it appears in the document, so
	 * moving a block of appends moves that block in the rendered page.
	 */
	@Override
	public Component createComponent(PageRequest pageRequest, Tag tag) {
		// Both casts must succeed. The tag has to be an ObjectList and the request a
		// TourNotStartedInfo, or a ClassCastException is thrown before any markup is built.
		ObjectList resources = (ObjectList) tag;
		TourNotStartedInfo tourNotStartedInfo = (TourNotStartedInfo) pageRequest;
		// The ResourceProvider's configuration is the UrlBuilder that turns every asset path below
		// into a link; each call passes true as the second argument.
		final UrlBuilder mUrlFactory = ((ResourceProvider) resources
				.findInstance(ResourceProvider.class)).getConfiguration();
		final DisplaySettings mDisplaySettings = (DisplaySettings) resources
				.findInstance(DisplaySettings.class);
    	final Session session = (Session) resources.findInstance(Session.class);
    	// Session entries are read once here. A null value means the entry is absent, and the menu
    	// code below uses these nulls to decide which items to emit.
    	String tourId = (String) session.get(PoiKeys.searchKey);
    	String trackId = (String) session.get(AppKeys.trackKey);
    	// The credits link target is read under AppKeys.zoomKey; the menu only tests it for null
    	// and inserts it as an id.
    	String creditsId = (String) session.get(AppKeys.zoomKey);
    	final PageManager pageManager = (PageManager) resources.findInstance(PageManager.class);
    	// Cached because two menu conditions depend on it: the fallback target of the "your tour"
    	// item and whether the tours list appears.
    	final boolean hasMultiplePages = pageManager.hasMultiplePages();
    	final NumberStore foiNumberStore = (NumberStore) session.get(AppAttributeKeys.FOI_LIST_KEY);
		// These request fields are inserted into the markup exactly as given: title, tour name and
		// text in the alert, and the two labels on the buttons.
		String tourNotStartedTitle = tourNotStartedInfo.title;
		String tourNotStartedText = tourNotStartedInfo.text;
		String requestedTourId = tourNotStartedInfo.tourId;
		String tourName = tourNotStartedInfo.tourName;
		String tourNotStartedCancelText = tourNotStartedInfo.cancelText;
		String tourNotStartedOkText = tourNotStartedInfo.okText;	
		// One buffer collects the whole document; its contents become the NamedItem's content at
		// the end.
		StringBuffer sb = new StringBuffer();
		sb.append("<!doctype html>\n");
		sb.append("<html lang=\"fr\">\n");
		sb.append("<head>\n");
		{ // HEAD
			sb.append("<meta charset=\"UTF-8\">\n");
			sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
			// CSS
			sb.append("<link type=\"text/css\" href=\"");
			sb.append(mUrlFactory.build("/css/briravio/reset.min.css", true));
			sb.append("\" rel=\"stylesheet\">\n");
			sb.append("<link type=\"text/css\" href=\"");
			sb.append(mUrlFactory.build("/css/briravio/layout.min.css", true));
			sb.append("\" rel=\"stylesheet\">\n");
			sb.append("<link type=\"text/css\" href=\"");
			sb.append(mUrlFactory.build("/css/theme/theme.min.css", true));
			sb.append("\" rel=\"stylesheet\">\n");
			// JS
			sb.append("<script>\n");
			sb.append("\t\tvar lateral_menu_is_open = false;\n");
			sb.append("\t</script>\n");
			sb.append("<script>");
			// Maps 'fontSize_M' and 'fontSize_L' to the matching fontManager call; any other
			// value, such as 'fontSize_XL', falls to the XL branch. Returns the argument
			// unchanged.
			sb.append("function setBodyFontSize(fontSize)");
			sb.append("\t{ ");
			sb.append("if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } ");
			sb.append("else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } ");
			sb.append("else { fontManager.setFontSizeXL(); } ");
			sb.append("return fontSize; }");
			sb.append("</script>\n");
			// jQuery is linked before the other scripts because the nicescroll plugin loaded next
			// extends jQuery.
			sb.append("<script type=\"text/javascript\" src=\"");
			sb.append(mUrlFactory.build("/js/briravio/jquery.min.js", true));
			sb.append("\"></script>\n");
			sb.append("<script type=\"text/javascript\" src=\"");
			sb.append(mUrlFactory.build("/js/briravio/jquery.nicescroll.min.js", true));
			sb.append("\"></script>\n");
			sb.append("<script type=\"text/javascript\" src=\"");
			sb.append(mUrlFactory.build("/js/briravio/quo.min.js", true));
			sb.append("\"></script>\n");
			sb.append("<script type=\"text/javascript\" src=\"");
			sb.append(mUrlFactory.build("/js/briravio/idangerous.swiper.min.js", true));
			sb.append("\"></script>\n");
			sb.append("<script type=\"text/javascript\" src=\"");
			sb.append(mUrlFactory.build("/js/briravio/briravio.min.js", true));
			sb.append("\"></script>\n");
		}
		sb.append("</head>\n");
		sb.append("<body class=\"");
		{ // BODY
			// Body classes are the current font class plus the page marker. With no
			// DisplaySettings in the list, the result is "fontSize_M
			// pageAlerteParcoursNonDemarre".
			sb.append(new StringBuilder().append(mDisplaySettings != null ? mDisplaySettings.getBodyClass() : "fontSize_M").append(" pageAlerteParcoursNonDemarre").toString());
			sb.append("\">\n");
			sb.append("<div class=\"wrapper\">\n");
			sb.append("<div class=\"main_content\">\n");
			sb.append("<div class=\"body_background_wrapper\">\n");
			sb.append("<div class=\"body_background\">\n");
			sb.append("</div>\n");
			sb.append("</div>\n");
			sb.append("<article>\n");
			sb.append("<div class=\"image_warning\">\n");
			sb.append("</div>\n");
			// Alert block: warning image, then the title, the tour name between two borders, and
			// the descriptive text.
			sb.append("<div class=\"text_warning\">");
			sb.append(tourNotStartedTitle);
			sb.append("</div>\n");
			sb.append("<div class=\"border\"></div>\n");
			sb.append("<div class=\"page_title_wrapper\">\n");
			sb.append("<div class=\"page_title_text\">");
			sb.append(tourName);
			sb.append("</div>\n");
			sb.append("<div class=\"clear\"></div>\n");
			sb.append("</div>\n");
			sb.append("<div class=\"border\"></div>\n");
			sb.append("<div class=\"description\">");
			sb.append(tourNotStartedText);
			sb.append("</div>\n");
			sb.append("</article>\n");
			sb.append("</div> \n");
			// The floating button and the menu title both call displayLateralMenu to toggle the
			// side menu.
			sb.append("<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"javascript:displayLateralMenu();\">\n");
			sb.append("</a>\n");
			{ // MENU
				sb.append("<nav class=\"lateral_menu\">\n");
				sb.append("<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">");
				sb.append(Messages.get("menu.title"));
				sb.append("</a>\n");
				sb.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
				sb.append("<div class=\"lateral_menu_content_wrapper\">\n");
				sb.append("<a class=\"lateral_menu_item\" href=\"");
				sb.append(new StringBuilder().append("javascript:jsGo.go('getWelcomePage')").toString());
				sb.append("\">\n");
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-home\"></span>\n");
				sb.append("</div>\n");
				sb.append("<div class=\"lateral_menu_item_text\">");
				sb.append(Messages.get("menu.home"));
				sb.append("</div>\n");
				sb.append("</a>\n");
				sb.append("<div class=\"lateral_menu_double_border\">\n");
				sb.append("</div>\n");
				// Shown when a tour is in the session or when there is at least one page but not
				// several. The link targets tourId if set, otherwise pageManager.getPages()[0];
				// with no tour and a single page, it opens that first page.
				if (tourId != null || !hasMultiplePages) {
					sb.append("<a class=\"lateral_menu_item\" href=\"");
					sb.append(new StringBuilder().append("javascript:jsGo.go('getInfoFoi?id=").append((tourId != null) ? tourId : pageManager.getPages()[0]).append("')").toString());
					sb.append("\">\n");
					sb.append("<div class=\"lateral_menu_item_img\">\n");
					sb.append("<span class=\"icon-location\"></span>\n");
					sb.append("</div>\n");
					sb.append("<div class=\"lateral_menu_item_text\">");
					sb.append(Messages.get("menu.yourTour"));
					sb.append("</div>\n");
					sb.append("</a>");
				}
				// Both the separator and the steps item need a tour id, so neither appears outside
				// a tour.
				if (tourId != null) {
					sb.append("<div class=\"lateral_menu_simple_border\">\n");
					sb.append("</div>");
				}
				if (tourId != null) {
					sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
					sb.append(new StringBuilder().append("javascript:jsGo.go('getRoutePOIs')").toString());
					sb.append("\">\n");
					sb.append("<div class=\"lateral_menu_item_img\">\n");
					sb.append("<span class=\"icon-th-list\"></span>\n");
					sb.append("</div>\n");
					sb.append("<div class=\"lateral_menu_item_text\">");
					sb.append(Messages.get("menu.steps"));
					sb.append("</div>\n");
					sb.append("</a>");
				}
				// Separator before the sub-items below. It needs a tour id and at least one of:
				// number-store keys prefixed by the tour id, a credits id, or the stop-tour flag.
				// Because && short-circuits, foiNumberStore is only queried when tourId is
				// non-null.
				if(tourId != null && (foiNumberStore.hasKeysWithPrefix(tourId) || creditsId != null || DiaporamaHelper.hasStopRouteButton(session))) {
					sb.append("<div class=\"lateral_menu_simple_border\">\n");
					sb.append("</div>");
				}
				// The code-entry item and its separator both require keys in the number store that
				// start with the current tour id.
				if (tourId != null && foiNumberStore.hasKeysWithPrefix(tourId)) {
					sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
					sb.append(new StringBuilder().append("javascript:jsGo.go('getPoiNumber')").toString());
					sb.append("\">\n");
					sb.append("<div class=\"lateral_menu_item_img\">\n");
					sb.append("<span class=\"icon-input-text\"></span>\n");
					sb.append("</div>\n");
					sb.append("<div class=\"lateral_menu_item_text\">");
					sb.append(Messages.get("menu.enterCode"));
					sb.append("</div>\n");
					sb.append("</a>");
				}
				if (tourId != null && foiNumberStore.hasKeysWithPrefix(tourId)) {
					sb.append("<div class=\"lateral_menu_simple_border\">\n");
					sb.append("</div>");
				}
				// Depends only on creditsId, so the credits item can appear even when no tour is
				// in the session.
				if (creditsId != null) {
					sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
					sb.append(new StringBuilder().append("javascript:jsGo.go('getInfoFoi?id=").append(creditsId).append("')").toString());
					sb.append("\">\n");
					sb.append("<div class=\"lateral_menu_item_img\">\n");
					sb.append("<span class=\"icon-info\"></span>\n");
					sb.append("</div>\n");
					sb.append("<div class=\"lateral_menu_item_text\">");
					sb.append(Messages.get("menu.credits"));
					sb.append("</div>\n");
					sb.append("</a>");
				}
				// The stop-tour separator and item share one condition. The link passes the
				// current tourId to getAlertStopTour, for example getAlertStopTour?tourId=T1.
				if (tourId != null && DiaporamaHelper.hasStopRouteButton(session)) {
					sb.append("<div class=\"lateral_menu_simple_border\">\n");
					sb.append("</div>");
				}
				if (tourId != null && DiaporamaHelper.hasStopRouteButton(session)) {
					sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
					sb.append(new StringBuilder().append("javascript:jsGo.go('getAlertStopTour?tourId=").append(tourId).append("')").toString());
					sb.append("\">\n");
					sb.append("<div class=\"lateral_menu_item_img\">\n");
					sb.append("<span class=\"icon-logout\"></span>\n");
					sb.append("</div>\n");
					sb.append("<div class=\"lateral_menu_item_text\">");
					sb.append(Messages.get("menu.stopTour"));
					sb.append("</div>\n");
					sb.append("</a>");
				}
				// The map entry is emitted unconditionally, between two double borders.
				sb.append("<div class=\"lateral_menu_double_border\">\n");
				sb.append("</div>\n");
				sb.append("<a class=\"lateral_menu_item\" href=\"");
				sb.append(new StringBuilder().append("javascript:jsGo.go('getMapIFoiList')").toString());
				sb.append("\">\n");
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-map\"></span>\n");
				sb.append("</div>\n");
				sb.append("<div class=\"lateral_menu_item_text\">");
				sb.append(Messages.get("menu.map"));
				sb.append("</div>\n");
				sb.append("</a>\n");
				sb.append("<div class=\"lateral_menu_double_border\">\n");
				sb.append("</div>\n");
				// Complements the condition of the "your tour" item. Several pages with no tour
				// shows the tours list, and every other case shows "your tour", so exactly one of
				// the two is emitted.
				if (hasMultiplePages && tourId == null) {
					sb.append("<a class=\"lateral_menu_item\" href=\"");
					sb.append(new StringBuilder().append("javascript:jsGo.go('getRoutes')").toString());
					sb.append("\">\n");
					sb.append("<div class=\"lateral_menu_item_img\">\n");
					sb.append("<span class=\"icon-list-current\"></span>\n");
					sb.append("</div>\n");
					sb.append("<div class=\"lateral_menu_item_text\">");
					sb.append(Messages.get("menu.theTours"));
					sb.append("</div>\n");
					sb.append("</a>");
				}
				if (hasMultiplePages && tourId == null) {
					sb.append("<div class=\"lateral_menu_double_border\">\n");
					sb.append("</div>");
				}
				// The "about" item opens the info page for the session's track id and is omitted
				// when none is stored.
				if (trackId != null) {
					sb.append("<a class=\"lateral_menu_item\" href=\"");
					sb.append(new StringBuilder().append("javascript:jsGo.go('getInfoFoi?id=").append(trackId).append("')").toString());
					sb.append("\">\n");
					sb.append("<div class=\"lateral_menu_item_img\">\n");
					sb.append("<span class=\"icon-copyright\"></span>\n");
					sb.append("</div>\n");
					sb.append("<div class=\"lateral_menu_item_text\">");
					sb.append(Messages.get("menu.about"));
					sb.append("</div>\n");
					sb.append("</a>");
				}
				sb.append("<div class=\"lateral_menu_double_border\">\n");
				sb.append("</div>\n");
				// The share item and its border share the hasShare check, which is evaluated once
				// for each.
				if(DiaporamaHelper.hasShare(session)) {
					sb.append("<a class=\"lateral_menu_item\" href=\"");
					sb.append(new StringBuilder().append("javascript:shareDialog.show()").toString());
					sb.append("\">\n");
					sb.append("<div class=\"lateral_menu_item_img\">\n");
					sb.append("<span class=\"icon-share-android\"></span>\n");
					sb.append("</div>\n");
					sb.append("<div class=\"lateral_menu_item_text\">");
					sb.append(Messages.get("menu.share"));
					sb.append("</div>\n");
					sb.append("</a>");
				}
				if(DiaporamaHelper.hasShare(session)) {
					sb.append("<div class=\"lateral_menu_double_border\">\n");
					sb.append("</div>");
				}
				sb.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-fontsize\"></span>\n");
				sb.append("</div>\n");
				sb.append("<div class=\"lateral_menu_item_text\">\n");
				sb.append("<a class=\"");
				// Only the link matching the current FontSize gets " active". When the settings
				// are null, none of the three links is marked. The class string ends with a space
				// before " active", so two spaces separate the classes.
				sb.append(new StringBuilder().append("lateral_menu_item_text_zoomM ").append(mDisplaySettings != null && mDisplaySettings.getFontSize() == FontSize.M ? " active": "").toString());
				sb.append("\" href=\"javascript:setCurrentBodyFontSize('M');\">\n");
				sb.append("\t\t\t\t\t\t\tA\n");
				sb.append("\t\t\t\t\t\t\t</a>\n");
				sb.append("<a class=\"");
				sb.append(new StringBuilder().append("lateral_menu_item_text_zoomL ").append(mDisplaySettings != null && mDisplaySettings.getFontSize() == FontSize.L ? " active": "").toString());
				sb.append("\" href=\"javascript:setCurrentBodyFontSize('L');\">\n");
				sb.append("\t\t\t\t\t\t\tA\n");
				sb.append("\t\t\t\t\t\t\t</a>\n");
				sb.append("<a class=\"");
				sb.append(new StringBuilder().append("lateral_menu_item_text_zoomXL ").append(mDisplaySettings != null && mDisplaySettings.getFontSize() == FontSize.XL ? " active": "").toString());
				sb.append("\" href=\"javascript:setCurrentBodyFontSize('XL');\">\n");
				sb.append("\t\t\t\t\t\t\tA\n");
				sb.append("\t\t\t\t\t\t\t</a>\n");
				sb.append("<div class=\"clear\"></div>\n");
				sb.append("</div>\n");
				sb.append("</div>\n");
				sb.append("<div class=\"lateral_menu_double_border\">\n");
				sb.append("</div>\n");
				sb.append("<a class=\"lateral_menu_item\" href=\"");
				// The quit item delegates to app.displayExitDialog instead of navigating.
				sb.append(new StringBuilder().append("javascript:app.displayExitDialog()").toString());
				sb.append("\">\n");
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-power\"></span>\n");
				sb.append("</div>\n");
				sb.append("<div class=\"lateral_menu_item_text\">");
				sb.append(Messages.get("menu.quit"));
				sb.append("</div>\n");
				sb.append("</a>\n");
				sb.append("<div class=\"lateral_menu_briravio\">\n");
				sb.append(Messages.get("menu.poweredByBriravio"));
				sb.append("\n");
				sb.append("<a class=\"logo_briravio\"");
				// The logo anchor gets an href only when getPoweredByUrl returns non-null;
				// otherwise it is emitted without one. The helper is called twice, once for the
				// check and once for the value.
				if (DiaporamaHelper.getPoweredByUrl(session) != null) {
					sb.append(" href=\"");
					sb.append(DiaporamaHelper.getPoweredByUrl(session));
					sb.append("\"");
				}
				sb.append(">\n");
				sb.append("</a>\n");
				sb.append("<br>\n");
				sb.append(Messages.get("menu.poweredByBriravio2"));
				sb.append("\n");
				sb.append("</div>\n");
				sb.append("</div>\n");
				sb.append("</div>\n");
				sb.append("</nav>\n");
				sb.append("<div class=\"lateral_menu_mask  display_none\">\n");
				sb.append("</div>\n");
			}
			// Cancel goes back to the previous page; OK opens the info page for requestedTourId.
			sb.append("<div class=\"button_bottom_parcours_wrapper\">\n");
			sb.append("<div class=\"button_line  button_line_2\">\n");
			sb.append("<div class=\"button_wrapper\">\n");
			sb.append("<a class=\"button  button_text_only\" href=\"");
			sb.append(new StringBuilder().append("javascript:jsGo.go('goBack')").toString());
			sb.append("\">\n");
			sb.append("<div class=\"button_text\">");
			sb.append(tourNotStartedCancelText);
			sb.append("</div>\n");
			sb.append("</a>\n");
			sb.append("</div>\n");
			sb.append("<div class=\"button_wrapper\">\n");
			sb.append("<a class=\"button  button_text_only\" href=\"");
			// requestedTourId is concatenated into the href as is. For "T1" the link is
			// javascript:jsGo.go('getInfoFoi?id=T1').
			sb.append(new StringBuilder().append("javascript:jsGo.go('getInfoFoi?id=" +  requestedTourId +"')").toString());
			sb.append("\">\n");
			sb.append("<div class=\"button_text\">");
			sb.append(tourNotStartedOkText);
			sb.append("</div>\n");
			sb.append("</a>\n");
			sb.append("</div>\n");
			sb.append("<div class=\"clear\"></div>\n");
			sb.append("</div>\n");
			sb.append("</div>\n");
			// Bottom bar: only the first item navigates (back, like the cancel button). Items 2 to
			// 4 are emitted empty and without href.
			sb.append("<nav class=\"main_menu  main_menu_1\">\n");
			sb.append("<a class=\"main_menu_item  main_menu_item_1\" href=\"");
			sb.append(new StringBuilder().append("javascript:jsGo.go('goBack')").toString());
			sb.append("\">\n");
			sb.append("<span><i class=\"icon-left-open\"></i></span>\n");
			sb.append("</a>\n");
			sb.append("<a class=\"main_menu_item  main_menu_item_2\">\n");
			sb.append("<span></span>\n");
			sb.append("</a>\n");
			sb.append("<a class=\"main_menu_item  main_menu_item_3\">\n");
			sb.append("<span></span>\n");
			sb.append("</a>\n");
			sb.append("<a class=\"main_menu_item  main_menu_item_4\">\n");
			sb.append("<span></span>\n");
			sb.append("</a>\n");
			sb.append("<div class=\"clear\"></div>\n");
			sb.append("</nav> \n");
			sb.append("</div>\n");
		}
		sb.append("<script>\n");
		{ // DOCUMENT READY
			// The handler runs once the DOM is built, so the menu, mask and buttons emitted above
			// exist when the hover and touch bindings attach.
			sb.append("\t\t$(document).ready(function(){\n");
			sb.append("\t\t\tpreventGhostClick(500);\n");
			sb.append("\t\t\tbindLateralMenuMaskTouch();\n");
			sb.append("\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n");
			sb.append("\t\t\tbindLateralMenuItemHover();\n");
			sb.append("\t\t\tbindMainMenuHover();\n");
			sb.append("\t\t\tbindLoupeHover();\n");
			sb.append("\t\t\tbindButtonShareHover();\n");
			sb.append("\t\t\tbindButtonHover();\n");			
			sb.append("\t\t});\n");
		}		
		sb.append("\t</script>\n");	
		sb.append("</body>\n");
		sb.append("</html>\n");
		// Returns the finished markup paired with the original request; nothing of the buffer is
		// kept after the call.
		return new NamedItem(sb.toString(), pageRequest);
	}

}
