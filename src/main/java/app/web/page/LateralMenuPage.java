/*
 * Builds the complete HTML for a confirmation page that asks whether to stop a tour. The page also
 * carries the app's lateral navigation menu and a footer with cancel and confirm buttons.
 * createComponent takes its collaborators (resource provider, display settings, session, page
 * manager) from the caller's object list and reads tour-related keys from the session. It then
 * appends markup into one buffer in document order, so the order of the appends is the order of
 * the page. Which menu entries appear depends on those session keys and on touring mode, and the
 * page text comes from the StopTourInfo request. The two private helpers escape values placed into
 * HTML text and into JavaScript string literals, and the finished string is returned wrapped with
 * the request in a NamedItem.
 */
package app.web.page;

import app.attributes.AppAttributeKeys;
import app.core.Session;
import app.model.PageRequest;
import app.core.server.url.UrlBuilder;
import c.a.font.DisplaySettings;
import app.init.AppKeys;
import app.map.alert.AlertStopTourPage.StopTourInfo;
import app.poi.PoiKeys;
import app.poinumber.NumberStore;
import app.resources.Component;
import app.resources.ItemFactory.Tag;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.text.Messages;
import app.eldenor.PageManager;

/**
 * hasStopRouteButton, hasShare and getPoweredByUrl are not defined here, so they come from the
 * superclass; each takes the session and decides one optional part of the menu.
 */
public class LateralMenuPage extends DiaporamaHelper {

	@Override
	public Component createComponent(PageRequest req, Tag callerTag)
	{
		// Both casts are unchecked: callerTag must be an ObjectList and req a StopTourInfo, or a
		// ClassCastException is thrown before any HTML is built.
		ObjectList caller = (ObjectList) callerTag;

		StopTourInfo pageRequest = (StopTourInfo) req;

		// The configuration's URL builder produces every stylesheet and script URL below, always
		// with the same true flag; displaySettings may be null, and later code falls back for that
		// case.
		ResourceProvider confManager = (ResourceProvider)caller.findInstance(ResourceProvider.class);
		UrlBuilder configUrlBuilder = confManager.getConfiguration();
		DisplaySettings displaySettings = (DisplaySettings)caller.findInstance(DisplaySettings.class);

		Session s = (Session)caller.findInstance(Session.class);
		// Each key may be null, which drops its entries: currentFoiKey gates the whole tour
		// subsection, trackFoiKey the About entry and creditsFoiKey the Credits entry.
		String currentFoiKey = (String) s.get(PoiKeys.searchKey);
		String trackFoiKey = (String) s.get(AppKeys.trackKey);
		String creditsFoiKey = (String) s.get(AppKeys.zoomKey);
		PageManager pageManager = (PageManager)caller.findInstance(PageManager.class);
		// touringMode chooses between the "Your Tour" entry and "The tours" entry when no current
		// tour key is set.
		boolean touringMode = pageManager.hasMultiplePages();

		NumberStore numberStore = (NumberStore)s.get(AppAttributeKeys.FOI_LIST_KEY);

		s.touch();

		// Of these request fields, title and tourName are HTML-escaped below and tourId is
		// JS-escaped into the confirm link; the other three are appended as they are.
		String title = pageRequest.title;
		String description = pageRequest.text;
		String tourId = pageRequest.tourId;
		String tourName = pageRequest.tourName;
		String cancelButtonLabel = pageRequest.cancelText;
		String okButtonLabel = pageRequest.okText;

		// A single buffer receives the whole document, so moving an append block moves that markup
		// on the page.
		StringBuffer buf = new StringBuffer();
		buf.append("<!doctype html>\n");
		buf.append("<html lang=\"fr\">\n");
		buf.append("<head>\n");
		buf.append("<meta charset=\"UTF-8\">\n");
		buf.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");

		buf.append("<link type=\"text/css\" href=\"");
		buf.append(configUrlBuilder.build("/css/briravio/reset.min.css",true));
		buf.append("\" rel=\"stylesheet\">\n");

		buf.append("<link type=\"text/css\" href=\"");
		buf.append(configUrlBuilder.build("/css/briravio/layout.min.css",true));
		buf.append("\" rel=\"stylesheet\">\n");

		buf.append("<link type=\"text/css\" href=\"");
		buf.append(configUrlBuilder.build("/css/theme/theme.min.css",true));
		buf.append("\" rel=\"stylesheet\">\n");

		buf.append("<script>\n");
		// Client-side flag recording that the lateral menu starts closed.
		buf.append("\t\tvar lateral_menu_is_open = false;\n");
		buf.append("\t</script>\n");

		buf.append("<script>");
		// Inline helper mapping a class name to a font manager call; any value other than
		// 'fontSize_M' or 'fontSize_L' falls through to XL.
		buf.append("function setBodyFontSize(fontSize)\t{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); } return fontSize; }");
		buf.append("</script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(configUrlBuilder.build("/js/briravio/jquery.min.js",true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(configUrlBuilder.build("/js/briravio/jquery.nicescroll.min.js",true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(configUrlBuilder.build("/js/briravio/quo.min.js",true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(configUrlBuilder.build("/js/briravio/idangerous.swiper.min.js",true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(configUrlBuilder.build("/js/briravio/briravio.min.js",true));
		buf.append("\"></script>\n");
		buf.append("</head>\n");
		buf.append("<body class=\"");
		// Body class is the settings' class, or "fontSize_M" when settings are absent, always
		// followed by the page marker; for example null settings give "fontSize_M
		// pageAlerteArreterParcours".
		buf.append((displaySettings!=null?displaySettings.getBodyClass():"fontSize_M")+" pageAlerteArreterParcours");
		buf.append("\">\n");
		// The wrapper opened here stays open past the lateral menu, mask, footer and main menu,
		// and is closed only after the main menu nav.
		buf.append("<div class=\"wrapper\">\n"); //conteneur autour du contenu principal de la page
		buf.append("<div class=\"main_content\">\n"); //contenu principal de la page

		buf.append("<div class=\"body_background_wrapper\">\n");

		buf.append("<div class=\"body_background\">\n"); //zone derrière le contenu principal
		buf.append("</div>\n");

		buf.append("</div>\n");

		buf.append("<article>\n");
		buf.append("<div class=\"image_warning\">\n");
		buf.append("</div>\n");
		buf.append("<div class=\"text_warning\">");
		buf.append(escapeHtml(title));
		buf.append("</div>\n");
		buf.append("<div class=\"border\"></div>\n");
		buf.append("<div class=\"page_title_wrapper\">\n");
		buf.append("<div class=\"page_title_text\">");
		buf.append(escapeHtml(tourName));
		buf.append("</div>\n");
		buf.append("<div class=\"clear\"></div>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"border\"></div>\n");
		buf.append("<div class=\"description\">");
		buf.append(description);
		buf.append("</div>\n");
		buf.append("</article>\n");
		// Closes main_content opened above; the wrapper div is still open.
		buf.append("</div> \n");

		//menu lateral
		buf.append("<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"javascript:displayLateralMenu();\">\n");
		buf.append("</a>\n");

		//Menu lateral principal
		buf.append("<nav class=\"lateral_menu\">\n");
		buf.append("<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">");
		buf.append(Messages.get("menu.title"));
		buf.append("</a>\n");

		//zone scrollable
		buf.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
		buf.append("<div class=\"lateral_menu_content_wrapper\">\n");

		//Home
		buf.append("<a class=\"lateral_menu_item\" href=\"");
		buf.append("javascript:jsGo.go('getWelcomePage')");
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

		//Your Tour
		if (currentFoiKey!=null || !touringMode)
		{
			// Shown when a current tour key exists or when not in touring mode; the link targets
			// the current key, else the first page id, e.g. no key, touringMode false, pages
			// {"p1","p2"} gives getInfoFoi?id=p1.
			buf.append("<a class=\"lateral_menu_item\" href=\"");
			buf.append("javascript:jsGo.go('getInfoFoi?id=" + (currentFoiKey!=null?currentFoiKey:pageManager.getPages()[0]) + "')");
			buf.append("\">\n");
			buf.append("<div class=\"lateral_menu_item_img\">\n");
			buf.append("<span class=\"icon-location\"></span>\n");
			buf.append("</div>\n");
			buf.append("<div class=\"lateral_menu_item_text\">");
			buf.append(Messages.get("menu.yourTour"));
			buf.append("</div>\n");
			buf.append("</a>");
		}

		// Separator between "Your Tour" and the steps entry; both depend only on currentFoiKey
		// being set.
		if (currentFoiKey!=null)
		{
			buf.append("<div class=\"lateral_menu_simple_border\">\n");
			buf.append("</div>");
		}

		//sublevel //steps
		if (currentFoiKey!=null)
		{
			buf.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			buf.append("javascript:jsGo.go('getRoutePOIs')");
			buf.append("\">\n");
			buf.append("<div class=\"lateral_menu_item_img\">\n");
			buf.append("<span class=\"icon-th-list\"></span>\n");
			buf.append("</div>\n");
			buf.append("<div class=\"lateral_menu_item_text\">");
			buf.append(Messages.get("menu.steps"));
			buf.append("</div>\n");
			buf.append("</a>");
		}

		// Emitted only when at least one entry follows the steps entry in this subsection (enter
		// code, credits or stop tour); the null check comes first, so numberStore is only read
		// when a tour key is set.
		if (currentFoiKey!=null && (numberStore.hasKeysWithPrefix(currentFoiKey) || creditsFoiKey!=null || hasStopRouteButton(s)))
		{
			buf.append("<div class=\"lateral_menu_simple_border\">\n");
			buf.append("</div>");
		}

		// The enter-code entry appears when the number store holds any key starting with the
		// current tour key.
		if (currentFoiKey!=null && numberStore.hasKeysWithPrefix(currentFoiKey))
		{
			buf.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			buf.append("javascript:jsGo.go('getPoiNumber')");
			buf.append("\">\n");
			buf.append("<div class=\"lateral_menu_item_img\">\n");
			buf.append("<span class=\"icon-input-text\"></span>\n");
			buf.append("</div>\n");
			buf.append("<div class=\"lateral_menu_item_text\">");
			buf.append(Messages.get("menu.enterCode"));
			buf.append("</div>\n");
			buf.append("</a>");
		}

		// Separator after the enter-code entry, under the same condition as the entry itself.
		if (currentFoiKey!=null && numberStore.hasKeysWithPrefix(currentFoiKey))
		{
			buf.append("<div class=\"lateral_menu_simple_border\">\n");
			buf.append("</div>");
		}

		//Credits
		if (creditsFoiKey!=null)
		{
			// Credits depends only on creditsFoiKey, so it can appear without a current tour; in
			// that case none of the surrounding simple separators are emitted.
			buf.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			buf.append("javascript:jsGo.go('getInfoFoi?id="+creditsFoiKey+"')");
			buf.append("\">\n");
			buf.append("<div class=\"lateral_menu_item_img\">\n");
			buf.append("<span class=\"icon-info\"></span>\n");
			buf.append("</div>\n");
			buf.append("<div class=\"lateral_menu_item_text\">");
			buf.append(Messages.get("menu.credits"));
			buf.append("</div>\n");
			buf.append("</a>");
		}

		// Separator and stop entry share one condition; hasStopRouteButton is evaluated separately
		// for each, and once more in the earlier separator check.
		if (currentFoiKey!=null && hasStopRouteButton(s))
		{
			buf.append("<div class=\"lateral_menu_simple_border\">\n");
			buf.append("</div>");
		}

		//Stop Tour
		if (currentFoiKey!=null && hasStopRouteButton(s))
		{
			buf.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			buf.append("javascript:jsGo.go('getAlertStopTour?tourId="+escapeJsString(currentFoiKey)+"')");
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

		//Map
		buf.append("<a class=\"lateral_menu_item\" href=\"");
		// The map entry is always present, whatever the session holds.
		buf.append("javascript:jsGo.go('getMapIFoiList')");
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

		//Theme
		if (touringMode && currentFoiKey==null)
		{
			// "The tours" is the exact complement of the "Your Tour" condition: with touringMode
			// true and no current key, "Your Tour" is omitted and this entry is shown instead.
			buf.append("<a class=\"lateral_menu_item\" href=\"");
			buf.append("javascript:jsGo.go('getRoutes')");
			buf.append("\">\n");
			buf.append("<div class=\"lateral_menu_item_img\">\n");
			buf.append("<span class=\"icon-list-current\"></span>\n");
			buf.append("</div>\n");
			buf.append("<div class=\"lateral_menu_item_text\">");
			buf.append(Messages.get("menu.theTours"));
			buf.append("</div>\n");
			buf.append("</a>");
		}

		// The separator after "The tours" follows the same condition, so no empty double border is
		// left when the entry is skipped.
		if (touringMode && currentFoiKey==null)
		{
			buf.append("<div class=\"lateral_menu_double_border\">\n");
			buf.append("</div>");
		}

		//About
		if (trackFoiKey!=null)
		{
			buf.append("<a class=\"lateral_menu_item\" href=\"");
			// The About entry links to the info page for trackFoiKey and is dropped entirely when
			// that key is null.
			buf.append("javascript:jsGo.go('getInfoFoi?id="+trackFoiKey+"')");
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

		//Share
		if (hasShare(s))
		{
			// Share opens a client-side dialog rather than navigating; hasShare is called twice,
			// once for the entry and once for its separator.
			buf.append("<a class=\"lateral_menu_item\" href=\"");
			buf.append("javascript:shareDialog.show()");
			buf.append("\">\n");
			buf.append("<div class=\"lateral_menu_item_img\">\n");
			buf.append("<span class=\"icon-share-android\"></span>\n");
			buf.append("</div>\n");
			buf.append("<div class=\"lateral_menu_item_text\">");
			buf.append(Messages.get("menu.share"));
			buf.append("</div>\n");
			buf.append("</a>");
		}

		if (hasShare(s))
		{
			buf.append("<div class=\"lateral_menu_double_border\">\n");
			buf.append("</div>");
		}

		//Font Size
		buf.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
		buf.append("<div class=\"lateral_menu_item_img\">\n");
		buf.append("<span class=\"icon-fontsize\"></span>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_item_text\">\n");
		buf.append("<a class=\"");
		// The " active" suffix marks the size that matches the current settings; with null
		// settings none of the three options is marked.
		buf.append("lateral_menu_item_text_zoomM "+(displaySettings != null && displaySettings.getFontSize()==DisplaySettings.FontSize.M?" active":""));
		buf.append("\" href=\"javascript:setCurrentBodyFontSize('M');\">\n");
		buf.append("\t\t\t\t\t\t\tA\n");
		buf.append("\t\t\t\t\t\t\t</a>\n");
		buf.append("<a class=\"");
		buf.append("lateral_menu_item_text_zoomL "+(displaySettings != null && displaySettings.getFontSize()==DisplaySettings.FontSize.L?" active":""));
		buf.append("\" href=\"javascript:setCurrentBodyFontSize('L');\">\n");
		buf.append("\t\t\t\t\t\t\tA\n");
		buf.append("\t\t\t\t\t\t\t</a>\n");
		buf.append("<a class=\"");
		buf.append("lateral_menu_item_text_zoomXL "+(displaySettings != null && displaySettings.getFontSize()==DisplaySettings.FontSize.XL?" active":""));
		buf.append("\" href=\"javascript:setCurrentBodyFontSize('XL');\">\n");
		buf.append("\t\t\t\t\t\t\tA\n");
		buf.append("\t\t\t\t\t\t\t</a>\n");
		buf.append("<div class=\"clear\"></div>\n");
		buf.append("</div>\n");
		buf.append("</div>\n");


		buf.append("<div class=\"lateral_menu_double_border\">\n");
		buf.append("</div>\n");

		//Quit
		buf.append("<a class=\"lateral_menu_item\" href=\"");
		// Quit opens the client-side exit dialog instead of navigating through jsGo.
		buf.append("javascript:app.displayExitDialog()");
		buf.append("\">\n");
		buf.append("<div class=\"lateral_menu_item_img\">\n");
		buf.append("<span class=\"icon-power\"></span>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_item_text\">");
		buf.append(Messages.get("menu.quit"));
		buf.append("</div>\n");
		buf.append("</a>\n");

		//Briravio Logo
		buf.append("<div class=\"lateral_menu_briravio\">\n");


		// When getPoweredByUrl returns null the logo anchor is written without an href, so it
		// renders but does not link.
		String poweredByUrl = getPoweredByUrl(s);
		buf.append(Messages.get("menu.poweredByBriravio"));
		buf.append("\n");
		buf.append("<a class=\"logo_briravio\"");
		if (poweredByUrl!=null)
		{
			buf.append(" href=\"");
			buf.append(poweredByUrl);
			buf.append("\"");
		}
		buf.append(">\n");
		buf.append("</a>\n");
		buf.append("<br>\n");
		buf.append(Messages.get("menu.poweredByBriravio2"));
		buf.append("\n");
		buf.append("</div>\n");
		//fin scrollable
		buf.append("</div>\n");
		buf.append("</div>\n");
		//fin menu lateral
		buf.append("</nav>\n");

		//div masque du fond du menu lateral
		buf.append("<div class=\"lateral_menu_mask  display_none\">\n");
		buf.append("</div>\n");

		//zone pied de page
		buf.append("<div class=\"button_bottom_parcours_wrapper\">\n");
		buf.append("<div class=\"button_line  button_line_2\">\n");

		buf.append("<div class=\"button_wrapper\">\n");
		buf.append("<a class=\"button  button_text_only\" href=\"");
		// Cancel simply goes back, while confirm calls stopTour with the escaped request tourId;
		// the menu's stop entry instead opens the alert page with currentFoiKey.
		buf.append("javascript:jsGo.go('goBack')");
		buf.append("\">\n");
		buf.append("<div class=\"button_text\">");
		buf.append(cancelButtonLabel);
		buf.append("</div>\n");
		buf.append("</a>\n");
		buf.append("</div>\n");

		buf.append("<div class=\"button_wrapper\">\n");
		buf.append("<a class=\"button  button_text_only\" href=\"");
		buf.append("javascript:jsGo.go('stopTour?tourId="+escapeJsString(tourId)+"')");
		buf.append("\">\n");
		buf.append("<div class=\"button_text\">");
		buf.append(okButtonLabel);
		buf.append("</div>\n");
		buf.append("</a>\n");
		buf.append("</div>\n");

		buf.append("<div class=\"clear\"></div>\n");
		buf.append("</div>\n");

		buf.append("</div>\n");

		//main menu
		buf.append("<nav class=\"main_menu  main_menu_1\">\n");
		//    <!-- bouton 1 -->
		buf.append("<a class=\"main_menu_item  main_menu_item_1\" ");
		//    <!-- la fleche signifie une action de retour arriere dans l'application -->
		buf.append("href=\"javascript:jsGo.go('goBack')\">\n");
		buf.append("<span><i class=\"icon-left-open\"></i></span>\n");
		buf.append("</a>\n");
		//    <!-- bouton 2 -->
		buf.append("<a class=\"main_menu_item  main_menu_item_2\">\n");
		buf.append("<span></span>\n");
		buf.append("</a>\n");

		//   <!-- bouton 3 : lien sans action -->
		buf.append("<a class=\"main_menu_item  main_menu_item_3\">\n");
		buf.append("<span></span>\n");
		buf.append("</a>\n");

		//    <!-- bouton 4 -->
		buf.append("<a class=\"main_menu_item  main_menu_item_4\">\n");
		buf.append("<span></span>\n");
		buf.append("</a>\n");
		buf.append("<div class=\"clear\"></div>\n");
		buf.append("</nav> \n");
		buf.append("</div>\n");

		buf.append("<script>\n");
		// None of the functions called here is defined in this page's inline scripts, so they must
		// come from the scripts loaded in the head; the handler runs after the document is ready.
		buf.append("\t\t$(document).ready(function(){\n");
		buf.append("\t\t\tpreventGhostClick(500);\n");
		buf.append("\t\t\tbindLateralMenuMaskTouch();\n");
		buf.append("\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n");
		buf.append("\t\t\tbindLateralMenuItemHover();\n");
		buf.append("\t\t\tbindMainMenuHover();\n");
		buf.append("\t\t\tbindLoupeHover();\n");

		buf.append("\t\t\tbindButtonShareHover();\n");
		buf.append("\t\t\tbindButtonHover();\n");

		buf.append("\t\t});\n");
		buf.append("\t</script>\n");
		buf.append("</body>\n");
		buf.append("</html>\n");

		// The finished HTML is paired with the originating request and returned as the component.
		NamedItem namedItem = new NamedItem(buf.toString(), req);

		return namedItem;
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies all others unchanged,
	 * e.g. Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;; a null value yields the literal text
	 * "null".
	 */
	private static String escapeHtml(String value)
	{
		if (value == null)
			return String.valueOf(value);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJsString(String value)
	{
		if (value == null)
			return String.valueOf(value);
		// The builder is presized to the input length and grows as entities lengthen the text.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			// Because only this whitelist passes through unchanged, the output never contains a
			// quote, backslash-free special character or angle bracket that could end the quoted
			// string or the href.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.')
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

}
