/*
 * Builds one complete HTML alert page as a string, with a full lateral menu and a Cancel/OK button
 * pair, and returns it wrapped with the incoming request. createComponent casts the generic
 * request and factory parameters to their concrete types and pulls collaborators from the object
 * list. It then reads session values and the alert's texts and appends head, article, menu, bottom
 * buttons and a document-ready script in output order. The inline script functions route the OK
 * button through the jsGo bridge, choosing the request from the checkbox state.
 */
package app.web.page;

import app.attributes.AppAttributeKeys;
import app.core.Session;
import c.a.font.DisplaySettings;
import app.init.AppKeys;
import app.map.alert.AlertStepNotVisitedPage;
import app.core.server.url.UrlBuilder;
import app.poinumber.NumberStore;
import app.poi.PoiKeys;
import app.model.PageRequest;
import app.resources.Component;
import app.resources.ItemFactory;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.text.Messages;
import app.eldenor.PageManager;

public class LateralMenuPage2 extends DiaporamaHelper {

	/**
	 * Both casts are unchecked. info must be an AlertStepNotVisitedPage.StepInfo and
	 * componentFactoryParams an ObjectList, or a ClassCastException is thrown before any markup is
	 * built. The resource provider, session and page manager are dereferenced directly, so the
	 * object list must hold them. Display settings alone are allowed to be absent.
	 */
	@Override
	public Component createComponent(PageRequest info, ItemFactory.Tag componentFactoryParams) {

		// récupération des paramètres
		ObjectList objects = (ObjectList)componentFactoryParams;
		// The same request object is reused at the end as the second argument of the returned
		// NamedItem.
		AlertStepNotVisitedPage.StepInfo alert = (AlertStepNotVisitedPage.StepInfo)info;
		// Collaborators are looked up by their class in the object list. resourceProvider is
		// dereferenced on the next line, so a missing provider fails here.
		ResourceProvider resourceProvider = (ResourceProvider)objects.findInstance(ResourceProvider.class);
		UrlBuilder urlBuilder = resourceProvider.getConfiguration();
		// displaySettings may be null. The body class then falls back to fontSize_M, and none of
		// the three font-size links is marked active.
		DisplaySettings displaySettings = (DisplaySettings)objects.findInstance(DisplaySettings.class);
		Session session = (Session)objects.findInstance(Session.class);
		// A null tourId means no current tour. Most of the conditional menu entries below test it,
		// alone or combined with multiplePages, foilist or the stop-route flag.
		String tourId = (String)session.get(PoiKeys.searchKey);
		// aboutId drives only the About entry, and zoomId only the credits entry. Each entry is
		// emitted only when its id is non-null.
		String aboutId = (String)session.get(AppKeys.trackKey);
		String zoomId = (String)session.get(AppKeys.zoomKey);
		PageManager pageManager = (PageManager)objects.findInstance(PageManager.class);
		// multiplePages decides between linking the first page directly as "your tour" and
		// offering the tours list.
		boolean multiplePages = pageManager.hasMultiplePages();
		// foilist is only read inside conditions that first check tourId != null. It must
		// therefore be present whenever a tour id is in the session, but may be absent otherwise.
		NumberStore foilist = (NumberStore)session.get(AppAttributeKeys.FOI_LIST_KEY);
		
		// récupération des données d'alerte
		String title = alert.title;
		String alertDescription = alert.text;
		String tourName = alert.tourName;
		String askText = alert.askText;
		String cancelText = alert.cancelText;
		String okText = alert.okText;
		// poiId is spliced into the go and goAndNoAskShow script bodies below. The OK button
		// therefore always targets this alert's item, never the session's tour or zoom ids.
		String poiId = alert.poiId;

		// construction de la page
		
		StringBuffer buf = new StringBuffer();
		buf.append("<!doctype html>\n");
		buf.append("<html lang=\"fr\">\n");
		buf.append("<head>\n");
		buf.append("<meta charset=\"UTF-8\">\n");
		buf.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		buf.append("<link type=\"text/css\" href=\"");
		// Each stylesheet and script URL is produced by urlBuilder.build with the same second
		// argument, rather than written as a literal path.
		buf.append(urlBuilder.build("/css/briravio/reset.min.css", true));
		buf.append("\" rel=\"stylesheet\">\n");
		buf.append("<link type=\"text/css\" href=\"");
		buf.append(urlBuilder.build("/css/briravio/layout.min.css", true));
		buf.append("\" rel=\"stylesheet\">\n");
		buf.append("<link type=\"text/css\" href=\"");
		buf.append(urlBuilder.build("/css/theme/theme.min.css", true));
		buf.append("\" rel=\"stylesheet\">\n");
		buf.append("<script>\n");
		buf.append("\t\tvar lateral_menu_is_open = false;\n");
		buf.append("\t</script>\n");
		buf.append("<script>");
		// Maps 'fontSize_M' and 'fontSize_L' to their fontManager setters. Any other value,
		// including 'fontSize_XL' or an unknown string, falls through to the XL setter. The
		// argument is returned unchanged.
		buf.append("function setBodyFontSize(fontSize)\t{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); } return fontSize; }");
		buf.append("</script>\n");
		buf.append("<script>");
		// For poiId "42" this emits jsGo.go('getInfoFoi?id=42') in go and
		// jsGo.go('showIfoiAndSetDoNotAsk?poiId=42') in goAndNoAskShow. Both requests carry the
		// same id but use a different parameter name.
		buf.append("function go() { jsGo.go('getInfoFoi?id=" + poiId + "'); } function goAndNoAskShow() { jsGo.go('showIfoiAndSetDoNotAsk?poiId=" + poiId + "'); } function goBack() { jsGo.goBack();\t}");
		buf.append("</script>\n");
		buf.append("<script>\n");
		// Chooses between the two OK requests from the checkbox state. When the checkbox was not
		// rendered, the jQuery lookup matches nothing and prop returns undefined, so go() is used.
		buf.append("\t\tfunction showStop()\n");
		buf.append("\t\t{\n");
		buf.append("\t\t\tvar do_not_ask_show_warning_state = $('#do_not_ask_show_warning').prop('checked'); \n");
		buf.append("\t\t\tif (do_not_ask_show_warning_state) \n");
		buf.append("\t\t\t{\n");
		buf.append("\t\t\t\tgoAndNoAskShow();\n");
		buf.append("\t\t\t}\n");
		buf.append("\t\t\telse \n");
		buf.append("\t\t\t{\n");
		buf.append("\t\t\t\tgo();\n");
		buf.append("\t\t\t}\n");
		buf.append("\t\t}\n");
		// Used by the Cancel button, and by OK in the case where the bottom buttons route it away
		// from showStop.
		buf.append("\t\tfunction doNotShowStop()\n");
		buf.append("\t\t{\n");
		buf.append("\t\t\tjsGo.goBack();\n");
		buf.append("\t\t}\n");
		buf.append("\t</script>\n");
		// The libraries load after the inline functions above. That order works because those
		// functions only touch $ when called, after the page has loaded.
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(urlBuilder.build("/js/briravio/jquery.min.js", true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(urlBuilder.build("/js/briravio/jquery.nicescroll.min.js", true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(urlBuilder.build("/js/briravio/quo.min.js", true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(urlBuilder.build("/js/briravio/idangerous.swiper.min.js", true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(urlBuilder.build("/js/briravio/briravio.min.js", true));
		buf.append("\"></script>\n");
		buf.append("</head>\n");
		buf.append("<body class=\"");
		// With no display settings this yields "fontSize_M pageAlerteEtapeNonVisitee". Otherwise
		// the settings' body class replaces the first word.
		buf.append(((displaySettings!=null ? displaySettings.getBodyClass() : "fontSize_M") + " pageAlerteEtapeNonVisitee"));
		buf.append("\">\n");
		buf.append("<div class=\"wrapper\">\n");
		buf.append("<div class=\"main_content\">\n");
		buf.append("<div class=\"body_background_wrapper\">\n");
		buf.append("<div class=\"body_background\">\n");
		buf.append("</div>\n");
		buf.append("</div>\n");
		buf.append("<article>\n");
		buf.append("<div class=\"image_warning\">\n");
		buf.append("</div>\n");
		buf.append("<div class=\"text_warning\">");
		// Title, tour name and description are appended as given by the alert, each in its own
		// block separated by border divs.
		buf.append(title);
		buf.append("</div>\n");
		buf.append("<div class=\"border\"></div>\n");
		buf.append("<div class=\"page_title_wrapper\">\n");
		buf.append("<div class=\"page_title_text\">");
		buf.append(tourName);
		buf.append("</div>\n");
		buf.append("<div class=\"clear\"></div>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"border\"></div>\n");
		buf.append("<div class=\"description\">");
		buf.append(alertDescription);
		buf.append("</div>\n");
		// The "do not ask" checkbox appears only when checkedSite is false. showStop reads its
		// checked state to pick goAndNoAskShow over go.
		if (!alert.checkedSite) {
		buf.append("<div class=\"do_not_ask_show_warning_wrapper\">\n");
		buf.append("<input type=\"checkbox\" id=\"do_not_ask_show_warning\">\n");
		buf.append("<label for=\"do_not_ask_show_warning\">");
		buf.append(askText);
		buf.append("</label>\n");
		buf.append("</div>");
		}
		buf.append("</article>\n");
		buf.append("</div> \n");
		// Both this button and the menu title call displayLateralMenu, so either one toggles the
		// menu.
		buf.append("<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"javascript:displayLateralMenu();\">\n");
		buf.append("</a>\n");
		buf.append("<nav class=\"lateral_menu\">\n");
		buf.append("<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">");
		buf.append(Messages.get("menu.title"));
		buf.append("</a>\n");
		buf.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
		buf.append("<div class=\"lateral_menu_content_wrapper\">\n");
		buf.append("<a class=\"lateral_menu_item\" href=\"");
		buf.append(("javascript:jsGo.go('getWelcomePage')"));
		buf.append("\">\n");
		buf.append("<div class=\"lateral_menu_item_img\">\n");
		buf.append("<span class=\"icon-home\"></span>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_item_text\">");
		buf.append(Messages.get("menu.home"));
		buf.append("</div>\n");
		buf.append("</a>\n");
		buf.append("<div class=\"lateral_menu_double_border\">\n");
		buf.append("</div>\n");
		// Shown when a tour is active, or when there is a single page. For tourId null and one
		// page, the link opens pageManager.getPages()[0], so the page list must then be non-empty.
		if ((tourId != null || !multiplePages)) {
		buf.append("<a class=\"lateral_menu_item\" href=\"");
		buf.append(("javascript:jsGo.go('getInfoFoi?id=" + (tourId != null ? tourId : pageManager.getPages()[0]) + "')"));
		buf.append("\">\n");
		buf.append("<div class=\"lateral_menu_item_img\">\n");
		buf.append("<span class=\"icon-location\"></span>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_item_text\">");
		buf.append(Messages.get("menu.yourTour"));
		buf.append("</div>\n");
		buf.append("</a>");
		}
		// This separator and the steps entry share the same condition, so the separator only
		// appears with the steps sub-item.
		if ((tourId != null)) {
		buf.append("<div class=\"lateral_menu_simple_border\">\n");
		buf.append("</div>");
		}
		if ((tourId != null)) {
		buf.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
		buf.append(("javascript:jsGo.go('getRoutePOIs')"));
		buf.append("\">\n");
		buf.append("<div class=\"lateral_menu_item_img\">\n");
		buf.append("<span class=\"icon-th-list\"></span>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_item_text\">");
		buf.append(Messages.get("menu.steps"));
		buf.append("</div>\n");
		buf.append("</a>");
		}
		// Emitted when a tour is active and at least one of the code, credits or stop conditions
		// holds. Credits itself only needs zoomId, so credits can appear without this separator
		// when tourId is null.
		if ((tourId != null && (foilist.hasKeysWithPrefix(tourId) || zoomId != null || DiaporamaHelper.hasStopRouteButton(session)))) {
		buf.append("<div class=\"lateral_menu_simple_border\">\n");
		buf.append("</div>");
		}
		// The code-entry item appears only if the number store holds keys starting with the
		// current tour id. The separator after it uses the identical test.
		if ((tourId != null && foilist.hasKeysWithPrefix(tourId))) {
		buf.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
		buf.append(("javascript:jsGo.go('getPoiNumber')"));
		buf.append("\">\n");
		buf.append("<div class=\"lateral_menu_item_img\">\n");
		buf.append("<span class=\"icon-input-text\"></span>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_item_text\">");
		buf.append(Messages.get("menu.enterCode"));
		buf.append("</div>\n");
		buf.append("</a>");
		}
		if ((tourId != null && foilist.hasKeysWithPrefix(tourId))) {
		buf.append("<div class=\"lateral_menu_simple_border\">\n");
		buf.append("</div>");
		}
		// Unlike the other sub-items, credits is gated only by zoomId and does not require an
		// active tour.
		if ((zoomId != null)) {
		buf.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
		buf.append(("javascript:jsGo.go('getInfoFoi?id=" + zoomId + "')"));
		buf.append("\">\n");
		buf.append("<div class=\"lateral_menu_item_img\">\n");
		buf.append("<span class=\"icon-info\"></span>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_item_text\">");
		buf.append(Messages.get("menu.credits"));
		buf.append("</div>\n");
		buf.append("</a>");
		}
		// The separator and the stop entry share one condition, and hasStopRouteButton is
		// evaluated once for each.
		if ((tourId != null && DiaporamaHelper.hasStopRouteButton(session))) {
		buf.append("<div class=\"lateral_menu_simple_border\">\n");
		buf.append("</div>");
		}
		if ((tourId != null && DiaporamaHelper.hasStopRouteButton(session))) {
		buf.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
		// The stop request passes the session's tourId, not the alert's poiId.
		buf.append(("javascript:jsGo.go('getAlertStopTour?tourId=" + tourId + "')"));
		buf.append("\">\n");
		buf.append("<div class=\"lateral_menu_item_img\">\n");
		buf.append("<span class=\"icon-logout\"></span>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_item_text\">");
		buf.append(Messages.get("menu.stopTour"));
		buf.append("</div>\n");
		buf.append("</a>");
		}
		buf.append("<div class=\"lateral_menu_double_border\">\n");
		buf.append("</div>\n");
		buf.append("<a class=\"lateral_menu_item\" href=\"");
		buf.append(("javascript:jsGo.go('getMapIFoiList')"));
		buf.append("\">\n");
		buf.append("<div class=\"lateral_menu_item_img\">\n");
		buf.append("<span class=\"icon-map\"></span>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_item_text\">");
		buf.append(Messages.get("menu.map"));
		buf.append("</div>\n");
		buf.append("</a>\n");
		buf.append("<div class=\"lateral_menu_double_border\">\n");
		buf.append("</div>\n");
		// The tours list is the counterpart to the "your tour" entry. With several pages and no
		// tour, only this one is shown. With a tour, only "your tour" is shown.
		if ((multiplePages && tourId == null)) {
		buf.append("<a class=\"lateral_menu_item\" href=\"");
		buf.append(("javascript:jsGo.go('getRoutes')"));
		buf.append("\">\n");
		buf.append("<div class=\"lateral_menu_item_img\">\n");
		buf.append("<span class=\"icon-list-current\"></span>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_item_text\">");
		buf.append(Messages.get("menu.theTours"));
		buf.append("</div>\n");
		buf.append("</a>");
		}
		if ((multiplePages && tourId == null)) {
		buf.append("<div class=\"lateral_menu_double_border\">\n");
		buf.append("</div>");
		}
		// The About entry opens the item whose id is stored under the track key.
		if ((aboutId != null)) {
		buf.append("<a class=\"lateral_menu_item\" href=\"");
		buf.append(("javascript:jsGo.go('getInfoFoi?id=" + aboutId + "')"));
		buf.append("\">\n");
		buf.append("<div class=\"lateral_menu_item_img\">\n");
		buf.append("<span class=\"icon-copyright\"></span>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_item_text\">");
		buf.append(Messages.get("menu.about"));
		buf.append("</div>\n");
		buf.append("</a>");
		}
		buf.append("<div class=\"lateral_menu_double_border\">\n");
		buf.append("</div>\n");
		// The share entry calls the client-side shareDialog, not the jsGo bridge. hasShare is
		// checked again for the separator that follows.
		if ((DiaporamaHelper.hasShare(session))) {
		buf.append("<a class=\"lateral_menu_item\" href=\"");
		buf.append(("javascript:shareDialog.show()"));
		buf.append("\">\n");
		buf.append("<div class=\"lateral_menu_item_img\">\n");
		buf.append("<span class=\"icon-share-android\"></span>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_item_text\">");
		buf.append(Messages.get("menu.share"));
		buf.append("</div>\n");
		buf.append("</a>");
		}
		if ((DiaporamaHelper.hasShare(session))) {
		buf.append("<div class=\"lateral_menu_double_border\">\n");
		buf.append("</div>");
		}
		// The font-size row is a container div, not a link. Each of its three inner links passes
		// one size letter to the page script.
		buf.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
		buf.append("<div class=\"lateral_menu_item_img\">\n");
		buf.append("<span class=\"icon-fontsize\"></span>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_item_text\">\n");
		buf.append("<a class=\"");
		// At most one of the three size links gets " active", the one matching the current font
		// size. All three stay unmarked when displaySettings is null.
		buf.append(("lateral_menu_item_text_zoomM ") + (displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.M ? " active" : ""));
		buf.append("\" href=\"javascript:setCurrentBodyFontSize('M');\">\n");
		buf.append("\t\t\t\t\t\t\tA\n");
		buf.append("\t\t\t\t\t\t\t</a>\n");
		buf.append("<a class=\"");
		buf.append(("lateral_menu_item_text_zoomL ") + (displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.L ? " active" : ""));
		buf.append("\" href=\"javascript:setCurrentBodyFontSize('L');\">\n");
		buf.append("\t\t\t\t\t\t\tA\n");
		buf.append("\t\t\t\t\t\t\t</a>\n");
		buf.append("<a class=\"");
		buf.append(("lateral_menu_item_text_zoomXL ") + (displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.XL ? " active" : ""));
		buf.append("\" href=\"javascript:setCurrentBodyFontSize('XL');\">\n");
		buf.append("\t\t\t\t\t\t\tA\n");
		buf.append("\t\t\t\t\t\t\t</a>\n");
		buf.append("<div class=\"clear\"></div>\n");
		buf.append("</div>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_double_border\">\n");
		buf.append("</div>\n");
		buf.append("<a class=\"lateral_menu_item\" href=\"");
		buf.append(("javascript:app.displayExitDialog()"));
		buf.append("\">\n");
		buf.append("<div class=\"lateral_menu_item_img\">\n");
		buf.append("<span class=\"icon-power\"></span>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_item_text\">");
		buf.append(Messages.get("menu.quit"));
		buf.append("</div>\n");
		buf.append("</a>\n");
		buf.append("<div class=\"lateral_menu_briravio\">\n");
		buf.append(Messages.get("menu.poweredByBriravio"));
		buf.append("\n");
		buf.append("<a class=\"logo_briravio\"");
		// getPoweredByUrl is called twice. A null result leaves the logo anchor without an href.
		if ((DiaporamaHelper.getPoweredByUrl(session) != null)) {
		buf.append(" href=\"");
		buf.append(DiaporamaHelper.getPoweredByUrl(session));
		buf.append("\"");
		}
		// One chain closes the menu, adds the mask and the Cancel/OK pair, the bottom back button
		// and the ready handler. OK runs doNotShowStop (going back) only when checkedSite is true
		// and onSite false. For example, checkedSite true with onSite true runs showStop, where no
		// checkbox exists, so go() opens the item. Only the first bottom menu item has an href,
		// which sends 'goBack' through jsGo. The ready handler binds the menu, mask, hover and
		// ghost-click helpers once the document has loaded.
		buf.append(">\n").append("</a>\n").append("<br>\n").append(Messages.get("menu.poweredByBriravio2")).append("\n").append("</div>\n").append("</div>\n").append("</div>\n").append("</nav>\n").append("<div class=\"lateral_menu_mask  display_none\">\n").append("</div>\n").append("<div class=\"button_bottom_parcours_wrapper\">\n").append("<div class=\"button_line  button_line_2\">\n").append("<div class=\"button_wrapper\">\n").append("<a class=\"button  button_text_only\" href=\"javascript:doNotShowStop();\">\n").append("<div class=\"button_text\">").append(cancelText).append("</div>\n").append("</a>\n").append("</div>\n").append("<div class=\"button_wrapper\">\n").append("<a class=\"button  button_text_only\" href=\"").append((alert.checkedSite && !alert.onSite ? "javascript:doNotShowStop();" :  "javascript:showStop();")).append("\">\n").append("<div class=\"button_text\">").append(okText).append("</div>\n").append("</a>\n").append("</div>\n").append("<div class=\"clear\"></div>\n").append("</div>\n").append("</div>\n").append("<nav class=\"main_menu  main_menu_1\">\n").append("<a class=\"main_menu_item  main_menu_item_1\" href=\"").append("javascript:jsGo.go('goBack')").append("\">\n").append("<span><i class=\"icon-left-open\"></i></span>\n").append("</a>\n").append("<a class=\"main_menu_item  main_menu_item_2\">\n").append("<span></span>\n").append("</a>\n").append("<a class=\"main_menu_item  main_menu_item_3\">\n").append("<span></span>\n").append("</a>\n").append("<a class=\"main_menu_item  main_menu_item_4\">\n").append("<span></span>\n").append("</a>\n").append("<div class=\"clear\"></div>\n").append("</nav> \n").append("</div>\n").append("<script>\n").append("\t\t$(document).ready(function(){\n").append("\t\t\tpreventGhostClick(500);\n").append("\t\t\tbindLateralMenuMaskTouch();\n").append("\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n").append("\t\t\tbindLateralMenuItemHover();\n").append("\t\t\tbindMainMenuHover();\n").append("\t\t\tbindLoupeHover();\n").append("\t\t\tbindButtonShareHover();\n").append("\t\t\tbindButtonHover();\n").append("\t\t});\n").append("\t</script>\n").append("</body>\n").append("</html>\n");

		// inclusion du tout dans un NamedItem
		NamedItem page = new NamedItem(buf.toString(), info);
		
		
		// retour de la page
		return page;
	}
}
