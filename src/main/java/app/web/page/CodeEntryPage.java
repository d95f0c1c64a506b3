/*
 * Builds, as one string, the HTML page where a user types a code, along with its lateral
 * navigation menu and bottom back bar. createComponent takes the URL builder, display settings,
 * session and page manager from the request's object list. It reads the search, track and zoom
 * keys from the session and uses them to decide which menu entries appear. An inline script checks
 * the typed code in the browser against the liste_code_correct array and, on a match, navigates to
 * getPoiNumber with that code. The finished markup is returned wrapped with the request in a
 * NamedItem.
 */
package app.web.page;

import app.attributes.AppAttributeKeys;
import app.core.Session;
import app.model.PageRequest;
import app.core.server.url.UrlBuilder;
import c.a.font.DisplaySettings;
import c.a.font.DisplaySettings.FontSize;
import app.init.AppKeys;
import app.poi.PoiKeys;
import app.poinumber.NumberStore;
import app.resources.Component;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.resources.ItemFactory.Tag;
import app.text.Messages;
import app.eldenor.PageManager;

/**
 * Page for code entry: all markup comes from createComponent, and the menu-visibility helpers
 * (hasStopRouteButton, hasShare, getPoweredByUrl) and buildCodeListScript come from the
 * superclass.
 */
public class CodeEntryPage extends DiaporamaHelper {

    /**
     * Ignores the session and always returns the same two classes; createComponent places them on
     * the bottom nav element, so a subclass cannot override this (it is final).
     */
    public final String getMenuClass(final Session session) {
        return "main_menu  main_menu_1";
    }

    /**
     * Precondition: webRequestInfo must be an ObjectList holding a ResourceProvider, a Session and
     * a PageManager, or the casts and calls below throw; DisplaySettings may be absent, and every
     * use of it is null-checked.
     */
    @Override
    public Component createComponent(final PageRequest pageRequest, final Tag webRequestInfo) {
        // The resource provider's configuration is the UrlBuilder, and every stylesheet and
        // script URL below goes through it.
        final UrlBuilder urlBuilder = ((ResourceProvider)((ObjectList)webRequestInfo).findInstance(ResourceProvider.class)).getConfiguration();
        // May be null; the body class then falls back to fontSize_M and no font button is marked
        // active.
        final DisplaySettings displaySettings = (DisplaySettings)((ObjectList)webRequestInfo).findInstance(DisplaySettings.class);
        final Session session = (Session)((ObjectList)webRequestInfo).findInstance(Session.class);
        // The three session keys each switch parts of the menu: searchKey gives the tour sub-menu,
        // zoomKey the credits link and trackKey the about link; any of them may be null.
        final String searchKey = (String)session.get(PoiKeys.searchKey);
        final String trackKey = (String)session.get(AppKeys.trackKey);
        final String zoomKey = (String)session.get(AppKeys.zoomKey);
        final PageManager pageManager = (PageManager)((ObjectList)webRequestInfo).findInstance(PageManager.class);
        // True when the page manager holds more than one page; with searchKey this chooses between
        // the "your tour" link and the tour list.
        final boolean containsRoutes = pageManager.hasMultiplePages();
        // Only dereferenced behind a searchKey != null check, so it can be missing from the
        // session when no search key is set, but must be present whenever one is.
        final NumberStore numberStore = (NumberStore)session.get(AppAttributeKeys.FOI_LIST_KEY);
        final String headerTitle = Messages.get("poiNumber.title");

        // ==== HTML page body building ====
        final StringBuffer pageBody = new StringBuffer();
        // Markup is appended in document order, so each block below must stay between the open and
        // close tags shown around it.
        pageBody.append("<!doctype html>\n");
        pageBody.append("<html lang=\"fr\">\n");

        // ==== HTML head ====
        pageBody.append("<head>\n");
        pageBody.append("<meta charset=\"UTF-8\">\n");
        // Fixes the scale at 1.0 and disables user zoom, so text size changes only through the
        // font-size buttons in the lateral menu.
        pageBody.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
        pageBody.append("<link type=\"text/css\" href=\"");
        pageBody.append(urlBuilder.build("/css/briravio/reset.min.css", true));
        pageBody.append("\" rel=\"stylesheet\">\n");
        pageBody.append("<link type=\"text/css\" href=\"");
        pageBody.append(urlBuilder.build("/css/briravio/layout.min.css", true));
        pageBody.append("\" rel=\"stylesheet\">\n");
        pageBody.append("<link type=\"text/css\" href=\"");
        pageBody.append(urlBuilder.build("/css/theme/theme.min.css", true));
        pageBody.append("\" rel=\"stylesheet\">\n");
        pageBody.append("<script>\n");
        // Global flag starting false; the lateral-menu scripts loaded later can read and toggle it
        // by this name.
        pageBody.append("\t\tvar lateral_menu_is_open = false;\n");
        pageBody.append("\t</script>\n");
        pageBody.append("<script>");
        // Maps the body class name to a fontManager call: 'fontSize_M' gives M, 'fontSize_L' gives
        // L, and any other value, for example 'fontSize_XL' or an unknown string, falls through to
        // XL; it returns its argument unchanged.
        pageBody.append("function setBodyFontSize(fontSize)\t{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); } return fontSize; }");
        pageBody.append("</script>\n");
        pageBody.append("<script>");
        // The generated script text is written ahead of the validation function and the library
        // scripts, so whatever it declares exists before later scripts and the ready handler run.
        pageBody.append(buildCodeListScript((ObjectList)webRequestInfo));
        pageBody.append("</script>\n");
        pageBody.append("<script>\n");
        pageBody.append("\t\tfunction validerSaisieCodeInput()\n");
        pageBody.append("\t\t{\n");
        // Reads the value of the single input inside saisie_code_input_wrapper, the one written in
        // the body below; the comparison is exact string equality, so " 12" does not match "12".
        pageBody.append("\t\t\tvar code_saisie = $('.saisie_code_input_wrapper input').val();\n");
        // An empty entry only reveals the no-code paragraph and never scans the list or navigates.
        pageBody.append("\t\t\tif (code_saisie == \"\")\n");
        pageBody.append("\t\t\t{\n");
        pageBody.append("\t\t\t\t$('.saisie_code_no_code').slideDown();\n");
        pageBody.append("\t\t\t}\n");
        pageBody.append("\t\t\telse\n");
        pageBody.append("\t\t\t{\n");
        pageBody.append("\t\t\t\tvar code_is_ok = false;\n");
        // Linear scan that stops at the first equal entry; duplicates in the list change nothing.
        pageBody.append("\t\t\t\tfor (i=0; i < liste_code_correct.length; i++) \n");
        pageBody.append("\t\t\t\t{\n");
        pageBody.append("\t\t\t\t\tif (liste_code_correct[i] == code_saisie)\n");
        pageBody.append("\t\t\t\t\t{\n");
        pageBody.append("\t\t\t\t\t\tcode_is_ok = true;\n");
        pageBody.append("\t\t\t\t\t\tbreak;\n");
        pageBody.append("\t\t\t\t\t}\n");
        pageBody.append("\t\t\t\t}\n");
        pageBody.append("\t\t\t\tif (code_is_ok) \n");
        pageBody.append("\t\t\t\t{\n");
        // On a match the typed code goes into the getPoiNumber URL as the number parameter.
        pageBody.append("\t\t\t\t\tjsGo.go(\"getPoiNumber?number=\" + code_saisie);\n");
        pageBody.append("\t\t\t\t}\n");
        pageBody.append("\t\t\t\telse \n");
        pageBody.append("\t\t\t\t{\n");
        pageBody.append("\t\t\t\t\t$('.saisie_code_wrong_code').slideDown();\n");
        pageBody.append("\t\t\t\t}\n");
        pageBody.append("\t\t\t}\n");
        pageBody.append("\t\t}\n");
        pageBody.append("\t</script>\n");
        // The inline scripts above use $ only inside functions, so they can be defined before
        // jQuery loads. The ready handler at the end of the body needs jQuery and briravio.min.js
        // already loaded from here.
        pageBody.append("<script type=\"text/javascript\" src=\"");
        pageBody.append(urlBuilder.build("/js/briravio/jquery.min.js", true));
        pageBody.append("\"></script>\n");
        pageBody.append("<script type=\"text/javascript\" src=\"");
        pageBody.append(urlBuilder.build("/js/briravio/jquery.nicescroll.min.js", true));
        pageBody.append("\"></script>\n");
        pageBody.append("<script type=\"text/javascript\" src=\"");
        pageBody.append(urlBuilder.build("/js/briravio/quo.min.js", true));
        pageBody.append("\"></script>\n");
        pageBody.append("<script type=\"text/javascript\" src=\"");
        pageBody.append(urlBuilder.build("/js/briravio/idangerous.swiper.min.js", true));
        pageBody.append("\"></script>\n");
        pageBody.append("<script type=\"text/javascript\" src=\"");
        pageBody.append(urlBuilder.build("/js/briravio/briravio.min.js", true));
        pageBody.append("\"></script>\n");
        pageBody.append("</head>\n");

        // ==== HTML body ====
        pageBody.append("<body class=\"");
        // With no DisplaySettings the body gets "fontSize_M pageSaisieCode"; otherwise the
        // settings supply the first class, and pageSaisieCode is always appended.
        pageBody.append((displaySettings != null? displaySettings.getBodyClass(): "fontSize_M") + " pageSaisieCode");
        pageBody.append("\">\n");
        // This wrapper stays open until just before the closing script block, so both navs below
        // sit inside it.
        pageBody.append("<div class=\"wrapper\">\n");

        // Main content
        pageBody.append("<div class=\"main_content\">\n");

        // Body background
        pageBody.append("<div class=\"body_background_wrapper\">\n");
        pageBody.append("<div class=\"body_background\">\n");
        pageBody.append("</div>\n");
        pageBody.append("</div>\n");

        // Header title
        pageBody.append("<div class=\"header_title\">");
        pageBody.append(headerTitle);
        pageBody.append("</div>\n");

        // Code input
        pageBody.append("<div class=\"saisie_code_input_wrapper\">\n");
        // Because the form action runs the same function as the button, pressing Enter in the
        // input validates just like tapping the button.
        pageBody.append("<form action=\"javascript:validerSaisieCodeInput();\">\n");
        // autofocus puts the cursor in the field on load; the ready handler also calls
        // focusSaisieCodeInput.
        pageBody.append("<input autofocus=\"true\" placeholder=\"\">\n");
        pageBody.append("</form>\n");
        pageBody.append("<div class=\"clear\">\n");
        pageBody.append("</div>\n");
        pageBody.append("</div>\n");
        // The article holds the validate button and the messages; it closes before main_content
        // closes.
        pageBody.append("<article>\n");

        // Button
        pageBody.append("<div class=\"button_line  button_line_2  button_line_2_right_only  button_saisie_code\">\n");
        pageBody.append("<div class=\"button_wrapper\">\n");
        // The button link calls the same validerSaisieCodeInput as the form, so both entry paths
        // share one check.
        pageBody.append("<a class=\"button  button_text_only\" href=\"javascript:validerSaisieCodeInput();\">\n");
        pageBody.append("<div class=\"button_text\">");
        pageBody.append(Messages.get("poiNumber.validateText"));
        pageBody.append("</div>\n");
        pageBody.append("</a>\n");
        pageBody.append("</div>\n");
        pageBody.append("<div class=\"clear\"></div>\n");
        pageBody.append("</div>\n");

        // Description
        pageBody.append("<div class=\"description\">\n");
        // These paragraphs are found by class: saisie_code_wrong_code and saisie_code_no_code are
        // the targets of slideDown in the validation script, so renaming a class here breaks that
        // link.
        pageBody.append("<p class=\"saisie_code_wrong_code\">");
        pageBody.append(Messages.get("poiNumber.wrongCode"));
        pageBody.append("</p>\n");
        pageBody.append("<p class=\"saisie_code_no_code\">");
        pageBody.append("");
        pageBody.append("</p>\n");
        pageBody.append("<p class=\"saisie_code_text\">");
        pageBody.append(Messages.get("poiNumber.enterText"));
        pageBody.append("</p>\n");
        pageBody.append("</div>\n");
        pageBody.append("</article>\n");
        // Closes main_content, which was opened at the start of the body; the lateral menu and
        // main menu follow as its siblings.
        pageBody.append("</div> \n");

        // ======== Lateral menu ========
        pageBody.append("<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"javascript:displayLateralMenu();\">\n");
        pageBody.append("</a>\n");
        pageBody.append("<nav class=\"lateral_menu\">\n");

        // Lateral menu title
        pageBody.append("<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">");
        pageBody.append(Messages.get("menu.title"));
        pageBody.append("</a>\n");
        pageBody.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
        pageBody.append("<div class=\"lateral_menu_content_wrapper\">\n");

        // Menu items
        pageBody.append("<a class=\"lateral_menu_item\" href=\"");
        pageBody.append("javascript:jsGo.go('getWelcomePage')");
        pageBody.append("\">\n");
        pageBody.append("<div class=\"lateral_menu_item_img\">\n");
        pageBody.append("<span class=\"icon-home\"></span>\n");
        pageBody.append("</div>\n");
        pageBody.append("<div class=\"lateral_menu_item_text\">");
        pageBody.append(Messages.get("menu.home"));
        pageBody.append("</div>\n");
        pageBody.append("</a>\n");

        pageBody.append("<div class=\"lateral_menu_double_border\">\n");
        pageBody.append("</div>\n");

        // Exactly the negation of the tour-list condition further down, so exactly one of the two
        // appears. Example: no search key and one page gives a link to getInfoFoi with id set to
        // getPages()[0]; that case assumes the page array is not empty.
        if ((searchKey != null) || !containsRoutes) {
            pageBody.append("<a class=\"lateral_menu_item\" href=\"");
            pageBody.append("javascript:jsGo.go('getInfoFoi?id=" + (searchKey != null? searchKey: pageManager.getPages()[0]) + "')");
            pageBody.append("\">\n");
            pageBody.append("<div class=\"lateral_menu_item_img\">\n");
            pageBody.append("<span class=\"icon-location\"></span>\n");
            pageBody.append("</div>\n");
            pageBody.append("<div class=\"lateral_menu_item_text\">");
            pageBody.append(Messages.get("menu.yourTour"));
            pageBody.append("</div>\n");
            pageBody.append("</a>");
        }
        // A single border separates the tour link from the sub-items that follow, and it is shown
        // only while a search key is set.
        if (searchKey != null) {
            pageBody.append("<div class=\"lateral_menu_simple_border\">\n");
            pageBody.append("</div>");
        }

        // ==== Sub menu
        if (searchKey != null) {
            pageBody.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
            pageBody.append("javascript:jsGo.go('getRoutePOIs')");
            pageBody.append("\">\n");
            pageBody.append("<div class=\"lateral_menu_item_img\">\n");
            pageBody.append("<span class=\"icon-th-list\"></span>\n");
            pageBody.append("</div>\n");
            pageBody.append("<div class=\"lateral_menu_item_text\">");
            pageBody.append(Messages.get("menu.steps"));
            pageBody.append("</div>\n");
            pageBody.append("</a>");
        }
        // The border appears only if at least one of the next sub-items will appear: number entry
        // (keys under the prefix searchKey), credits (zoomKey) or stop tour. Example: searchKey
        // set, no matching keys, zoomKey null and no stop button gives no border.
        if ((searchKey != null) && (numberStore.hasKeysWithPrefix(searchKey) || (zoomKey != null) || hasStopRouteButton(session))) {
            pageBody.append("<div class=\"lateral_menu_simple_border\">\n");
            pageBody.append("</div>");
        }
        // The link to the code-entry page itself is offered only while the number store has keys
        // starting with the current search key.
        if ((searchKey != null) && numberStore.hasKeysWithPrefix(searchKey)) {
            pageBody.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
            pageBody.append("javascript:jsGo.go('getPoiNumber')");
            pageBody.append("\">\n");
            pageBody.append("<div class=\"lateral_menu_item_img\">\n");
            pageBody.append("<span class=\"icon-input-text\"></span>\n");
            pageBody.append("</div>\n");
            pageBody.append("<div class=\"lateral_menu_item_text\">");
            pageBody.append(Messages.get("menu.enterCode"));
            pageBody.append("</div>\n");
            pageBody.append("</a>");
        }
        if ((searchKey != null) && numberStore.hasKeysWithPrefix(searchKey)) {
            pageBody.append("<div class=\"lateral_menu_simple_border\">\n");
            pageBody.append("</div>");
        }
        // Depends only on zoomKey, so the credits link can appear even without a search key and
        // without the border above it.
        if (zoomKey != null) {
            pageBody.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
            pageBody.append("javascript:jsGo.go('getInfoFoi?id=" + zoomKey + "')");
            pageBody.append("\">\n");
            pageBody.append("<div class=\"lateral_menu_item_img\">\n");
            pageBody.append("<span class=\"icon-info\"></span>\n");
            pageBody.append("</div>\n");
            pageBody.append("<div class=\"lateral_menu_item_text\">");
            pageBody.append(Messages.get("menu.credits"));
            pageBody.append("</div>\n");
            pageBody.append("</a>");
        }
        // The border and the stop link share one condition; hasStopRouteButton is evaluated again
        // for each of them.
        if ((searchKey != null) && hasStopRouteButton(session)) {
            pageBody.append("<div class=\"lateral_menu_simple_border\">\n");
            pageBody.append("</div>");
        }
        if ((searchKey != null) && hasStopRouteButton(session)) {
            pageBody.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
            // The stop request carries the search key as tourId.
            pageBody.append("javascript:jsGo.go('getAlertStopTour?tourId=" + searchKey + "')");
            pageBody.append("\">\n");
            pageBody.append("<div class=\"lateral_menu_item_img\">\n");
            pageBody.append("<span class=\"icon-logout\"></span>\n");
            pageBody.append("</div>\n");
            pageBody.append("<div class=\"lateral_menu_item_text\">");
            pageBody.append(Messages.get("menu.stopTour"));
            pageBody.append("</div>\n");
            pageBody.append("</a>");
        }

        pageBody.append("<div class=\"lateral_menu_double_border\">\n");
        pageBody.append("</div>\n");
        pageBody.append("<a class=\"lateral_menu_item\" href=\"");
        pageBody.append("javascript:jsGo.go('getMapIFoiList')");
        pageBody.append("\">\n");
        pageBody.append("<div class=\"lateral_menu_item_img\">\n");
        pageBody.append("<span class=\"icon-map\"></span>\n");
        pageBody.append("</div>\n");
        pageBody.append("<div class=\"lateral_menu_item_text\">");
        pageBody.append(Messages.get("menu.map"));
        pageBody.append("</div>\n");
        pageBody.append("</a>\n");

        pageBody.append("<div class=\"lateral_menu_double_border\">\n");
        pageBody.append("</div>\n");

        // The tour list appears only with several pages and no active search key, the complement
        // of the "your tour" condition above.
        if (containsRoutes && (searchKey == null)) {
            pageBody.append("<a class=\"lateral_menu_item\" href=\"");
            pageBody.append("javascript:jsGo.go('getRoutes')");
            pageBody.append("\">\n");
            pageBody.append("<div class=\"lateral_menu_item_img\">\n");
            pageBody.append("<span class=\"icon-list-current\"></span>\n");
            pageBody.append("</div>\n");
            pageBody.append("<div class=\"lateral_menu_item_text\">");
            pageBody.append(Messages.get("menu.theTours"));
            pageBody.append("</div>\n");
            pageBody.append("</a>");
        }
        if (containsRoutes && (searchKey == null)) {
            pageBody.append("<div class=\"lateral_menu_double_border\">\n");
            pageBody.append("</div>");
        }
        // The about link opens getInfoFoi with the track key as id; it is absent when the session
        // has no track key.
        if (trackKey != null) {
            pageBody.append("<a class=\"lateral_menu_item\" href=\"");
            pageBody.append("javascript:jsGo.go('getInfoFoi?id=" + trackKey + "')");
            pageBody.append("\">\n");
            pageBody.append("<div class=\"lateral_menu_item_img\">\n");
            pageBody.append("<span class=\"icon-copyright\"></span>\n");
            pageBody.append("</div>\n");
            pageBody.append("<div class=\"lateral_menu_item_text\">");
            pageBody.append(Messages.get("menu.about"));
            pageBody.append("</div>\n");
            pageBody.append("</a>");
        }

        pageBody.append("<div class=\"lateral_menu_double_border\">\n");
        pageBody.append("</div>\n");
        // hasShare is called twice, once for the link and once for its trailing border; both must
        // agree for the separators to pair up.
        if (hasShare(session)) {
            pageBody.append("<a class=\"lateral_menu_item\" href=\"");
            pageBody.append("javascript:shareDialog.show()");
            pageBody.append("\">\n");
            pageBody.append("<div class=\"lateral_menu_item_img\">\n");
            pageBody.append("<span class=\"icon-share-android\"></span>\n");
            pageBody.append("</div>\n");
            pageBody.append("<div class=\"lateral_menu_item_text\">");
            pageBody.append(Messages.get("menu.share"));
            pageBody.append("</div>\n");
            pageBody.append("</a>");
        }
        if (hasShare(session)) {
            pageBody.append("<div class=\"lateral_menu_double_border\">\n");
            pageBody.append("</div>");
        }
        pageBody.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
        pageBody.append("<div class=\"lateral_menu_item_img\">\n");
        pageBody.append("<span class=\"icon-fontsize\"></span>\n");
        pageBody.append("</div>\n");
        pageBody.append("<div class=\"lateral_menu_item_text\">\n");
        pageBody.append("<a class=\"");
        // Each font button gets " active" only when DisplaySettings exists and its size matches,
        // for example FontSize.L marks only the middle button; the inner whitespace in the class
        // string is harmless.
        pageBody.append("lateral_menu_item_text_zoomM " + (displaySettings != null && displaySettings.getFontSize() == FontSize.M? " active": ""));
        // setCurrentBodyFontSize is called with 'M', 'L' or 'XL', which differ from the
        // 'fontSize_M' style names that setBodyFontSize compares.
        pageBody.append("\" href=\"javascript:setCurrentBodyFontSize('M');\">\n");
        pageBody.append("\t\t\t\t\t\t\tA\n");
        pageBody.append("\t\t\t\t\t\t\t</a>\n");
        pageBody.append("<a class=\"");
        pageBody.append("lateral_menu_item_text_zoomL " + (displaySettings != null && displaySettings.getFontSize() == FontSize.L? " active": ""));
        pageBody.append("\" href=\"javascript:setCurrentBodyFontSize('L');\">\n");
        pageBody.append("\t\t\t\t\t\t\tA\n");
        pageBody.append("\t\t\t\t\t\t\t</a>\n");
        pageBody.append("<a class=\"");
        pageBody.append("lateral_menu_item_text_zoomXL " + (displaySettings != null && displaySettings.getFontSize() == FontSize.XL? " active": ""));
        pageBody.append("\" href=\"javascript:setCurrentBodyFontSize('XL');\">\n");
        pageBody.append("\t\t\t\t\t\t\tA\n");
        pageBody.append("\t\t\t\t\t\t\t</a>\n");
        pageBody.append("<div class=\"clear\"></div>\n");
        pageBody.append("</div>\n");
        pageBody.append("</div>\n");
        pageBody.append("<div class=\"lateral_menu_double_border\">\n");
        pageBody.append("</div>\n");
        pageBody.append("<a class=\"lateral_menu_item\" href=\"");
        pageBody.append("javascript:app.displayExitDialog()");
        pageBody.append("\">\n");
        pageBody.append("<div class=\"lateral_menu_item_img\">\n");
        pageBody.append("<span class=\"icon-power\"></span>\n");
        pageBody.append("</div>\n");
        pageBody.append("<div class=\"lateral_menu_item_text\">");
        pageBody.append(Messages.get("menu.quit"));
        pageBody.append("</div>\n");
        pageBody.append("</a>\n");
        pageBody.append("<div class=\"lateral_menu_briravio\">\n");
        pageBody.append(Messages.get("menu.poweredByBriravio"));
        pageBody.append("\n");
        pageBody.append("<a class=\"logo_briravio\"");
        // The logo anchor gets an href only when getPoweredByUrl returns a value; otherwise it is
        // rendered without a link, and the getter is called a second time to write it.
        if (getPoweredByUrl(session) != null) {
            pageBody.append(" href=\"");
            pageBody.append(getPoweredByUrl(session));
            pageBody.append("\"");
        }
        pageBody.append(">\n");
        pageBody.append("</a>\n");
        pageBody.append("<br>\n");
        pageBody.append(Messages.get("menu.poweredByBriravio2"));
        pageBody.append("\n");
        pageBody.append("</div>\n");
        pageBody.append("</div>\n");
        pageBody.append("</div>\n");
        pageBody.append("</nav>\n");

        // The mask starts hidden through display_none; bindLateralMenuMaskTouch in the ready
        // handler attaches its touch handling.
        pageBody.append("<div class=\"lateral_menu_mask  display_none\">\n");
        pageBody.append("</div>\n");

        // ======== Main menu ========
        pageBody.append("<nav class=\"");
        // The class string comes from getMenuClass, which is final here, so this nav always gets
        // the same classes.
        pageBody.append(getMenuClass(session));
        pageBody.append("\">\n");
        // Only the first main-menu slot has an action (goBack); slots 2 to 4 are written without
        // href and with empty spans.
        pageBody.append("<a class=\"main_menu_item  main_menu_item_1\" href=\"");
        pageBody.append("javascript:jsGo.go('goBack')");
        pageBody.append("\">\n");
        pageBody.append("<span><i class=\"icon-left-open\"></i></span>\n");
        pageBody.append("</a>\n");
        pageBody.append("<a class=\"main_menu_item  main_menu_item_2\">\n");
        pageBody.append("<span></span>\n");
        pageBody.append("</a>\n");
        pageBody.append("<a class=\"main_menu_item  main_menu_item_3\">\n");
        pageBody.append("<span></span>\n");
        pageBody.append("</a>\n");
        pageBody.append("<a class=\"main_menu_item  main_menu_item_4\">\n");
        pageBody.append("<span></span>\n");
        pageBody.append("</a>\n");
        pageBody.append("<div class=\"clear\"></div>\n");
        pageBody.append("</nav> \n");

        // Closes the wrapper div opened at the top of the body; the ready script follows it
        // outside the wrapper.
        pageBody.append("</div>\n");
        pageBody.append("<script>\n");
        // Runs after the DOM is parsed, so the bind and focus calls find the elements written
        // above; these helpers are expected from the library scripts loaded in the head.
        pageBody.append("\t\t$(document).ready(function(){\n");
        pageBody.append("\t\t\tpreventGhostClick(500);\n");
        pageBody.append("\t\t\tbindLateralMenuMaskTouch();\n");
        pageBody.append("\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n");
        pageBody.append("\t\t\tfocusSaisieCodeInput();\n");
        pageBody.append("\t\t\tbindLateralMenuItemHover();\n");
        pageBody.append("\t\t\tbindMainMenuHover();\n");
        pageBody.append("\t\t\tbindButtonHover();\n");
        pageBody.append("\t\t\tbindEraseSaisieCodeHover();\t\t\t\n");
        pageBody.append("\t\t});\n");
        pageBody.append("\t</script>\n");
        pageBody.append("</body>\n");
        pageBody.append("</html>\n");
        // The whole document is built eagerly into one string, and the NamedItem pairs it with the
        // original page request.
        return new NamedItem(pageBody.toString(), pageRequest);
    }

}
