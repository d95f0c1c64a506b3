/*
 * Builds the complete HTML page for one point of interest, shown as an "about" page with an
 * optional slideshow, author block, descriptions and the side menu. createComponent treats the
 * request as a PoiItem and the tag as an ObjectList, from which it pulls the resource provider,
 * URL builders, display settings, page manager and session. It reads text and media slots from the
 * item and decodes up to two slideshow archives, then appends the head, body, side menu, bottom
 * navigation, fullscreen container and start-up script into one buffer, in that order. Inherited
 * DiaporamaHelper methods supply the slideshow scripts, the pause time, the aspect ratio and the
 * menu switches.
 */
package app.web.page;

import app.attributes.AppAttributeKeys;
import app.init.AppKeys;
import app.poinumber.NumberStore;
import app.eldenor.PageManager;
import app.core.Session;
import app.model.PageRequest;
import app.model.movie.DiaporamaArchive;
import app.core.engine.tour.item.ContentItem;
import app.core.engine.tour.item.MediaItem;
import app.core.server.item.poi.PoiItem;
import app.resources.Component;
import app.resources.ItemFactory;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.core.server.url.UrlBuilder;
import c.a.font.DisplaySettings;
import app.poi.PoiKeys;
import app.text.Messages;
import java.util.Iterator;
import java.util.List;

/**
 * Page component whose createComponent only works when the request is a PoiItem and the tag an
 * ObjectList holding the helper objects looked up below; any other types fail at the casts with a
 * ClassCastException.
 */
public class AboutPage extends DiaporamaHelper {

	/**
	 * Return the class used to display the main menu.
	 * 
	 * @param session
	 *            The session related to the current request.
	 * @return the class used to display the main menu.
	 */
	public final String getMainMenuClass(Session session) {
		// Fixed pair of CSS classes for the bottom navigation bar written near the end of
		// createComponent; the session argument is not read.
		return "main_menu  main_menu_1";
	}

	/**
	 * Create the html code for the component.
	 */
	@Override
	public Component createComponent(PageRequest request, ItemFactory.Tag tag)
			throws ResourceException {
		// Both casts are unchecked, so a caller passing other types gets a ClassCastException
		// before any HTML is built.
		ObjectList objects = (ObjectList) tag;
		PoiItem poi = (PoiItem) request;

		// --- Retrive needed "helper" objects.

		ResourceProvider resourceProvider = (ResourceProvider) objects
				.findInstance(ResourceProvider.class);
		// Two builders are used: this configuration builder resolves the static CSS and JS paths,
		// while the one found in the object list resolves media file names and slideshow images.
		UrlBuilder urlBuilderConf = resourceProvider
				.getConfiguration();
		UrlBuilder urlBuilder = (UrlBuilder) objects
				.findInstance(UrlBuilder.class);
		DisplaySettings dSettings = (DisplaySettings) objects
				.findInstance(DisplaySettings.class);
		// The resource provider, page manager and session are dereferenced without null checks;
		// the display settings are tested for null wherever they are read.
		Session session = (Session) objects.findInstance(Session.class);

		// --- Get common values from the session.

		String tourId = (String) session.get(PoiKeys.searchKey);
		String foiId = (String) session.get(AppKeys.trackKey);
		String creditsId = (String) session.get(AppKeys.zoomKey);

		// --- Get application wide info from the session.

		PageManager pageManager = (PageManager) objects
				.findInstance(PageManager.class);
		boolean hasMultiplePages = pageManager.hasMultiplePages();
		// Only read when tourId is non-null: each use sits behind "tourId != null &&", so
		// short-circuiting skips it otherwise.
		NumberStore poiNumberStore = (NumberStore) session
				.get(AppAttributeKeys.FOI_LIST_KEY);

		// --- Collect data used to create the page.

		String tourTitle = pageManager.getTitle(poi.getId());
		String stepTitle = pageManager.getLabel(poi.getId());
		String authorImg = null;

		// Slot layout used by this page: media 1 is the inline slideshow, media 2 the fullscreen
		// slideshow and media 3 the author portrait; content 1 is the author name and contents 2
		// and 3 the two extra descriptions. Each value is kept only when it is non-null and
		// non-empty, so the HTML code below needs only null tests.
		MediaItem mediaAuthor = poi
				.getMedia(3);
		if (mediaAuthor != null && mediaAuthor.getFileName() != null
				&& mediaAuthor.getFileName().length() != 0)
			authorImg = urlBuilder.build(mediaAuthor.getFileName(), true);

		String authorName = null;
		ContentItem contentAuthor = poi
				.getContent(1);
		if (contentAuthor != null && contentAuthor.getText() != null
				&& contentAuthor.getText().length() != 0)
			authorName = contentAuthor.getText();

		String description1 = null;
		ContentItem contentDescription1 = poi
				.getContent(2);
		if (contentDescription1 != null && contentDescription1.getText() != null
				&& contentDescription1.getText().length() != 0)
			description1 = contentDescription1.getText();

		String description2 = null;
		ContentItem contentDescription2 = poi
				.getContent(3);
		if (contentDescription2 != null && contentDescription2.getText() != null
				&& contentDescription2.getText().length() != 0)
			description2 = contentDescription2.getText();

		// --- Collect diaporama data.

		// Linear diaporama.

		DiaporamaArchive diaporama = null;
		// Stays null unless media slot 1 holds the slideshow archive; later code tests it for null
		// before reading it.
		List<ImageItem> diaporamaImages = null;
		MediaItem cameoImage;

		// Default pause between slides in milliseconds. It is replaced only when the list has more
		// than one image, so a one-image slideshow keeps 3000.
		int diaporamaPauseTime = 3000;
		boolean hasDiaporama = false;
		cameoImage = poi
				.getMedia(1);
		// A slideshow is used only when the file name is exactly "diaporama.swf"; any other file
		// in slot 1 is ignored and no header is produced.
		if (cameoImage != null && cameoImage.getFileName() != null
				&& cameoImage.getFileName().length() != 0
				&& cameoImage.getFileName().equals(
						"diaporama.swf")) {
			diaporama = resourceProvider.findMovie(cameoImage
					.getFileName());
			// The archive is filled from the media item's data; a failed decode throws
			// ResourceException with code 3, which aborts the whole page instead of showing it
			// without a slideshow.
			if (!diaporama.decode(cameoImage.getData())) {
				throw new ResourceException(
						3,
						"poi diaporama can't be decoded");
			}
			// Image URLs are built with the media builder, not the configuration builder used for
			// CSS and JS.
			diaporamaImages = buildTranslatedImageList(diaporama,
					urlBuilder);
		}
		if (diaporamaImages != null && diaporamaImages.size() > 1)
			diaporamaPauseTime = getPauseTime(diaporama);
		// Flag if diaporama is available.
		hasDiaporama = diaporamaImages != null
				&& diaporamaImages.size() > 0;

		// Fullscreen diaporama.

		DiaporamaArchive diaporamaFullscreen = null;
		List<ImageItem> diaporamaFullscreenImages = null;
		cameoImage = poi
				.getMedia(2);
		// Unlike hasDiaporama, this flag depends only on a successful decode of slot 2, not on how
		// many images the list holds.
		boolean hasFullscreen = false;
		if (cameoImage != null && cameoImage.getFileName() != null
				&& cameoImage.getFileName().length() != 0
				&& cameoImage.getFileName().equals(
						"diaporama.swf")) {
			diaporamaFullscreen = resourceProvider
					.findMovie(cameoImage.getFileName());
			if (!diaporamaFullscreen.decode(cameoImage.getData())) {
				throw new ResourceException(
						3,
						"poi diaporama fs can't be decoded");
			}
			diaporamaFullscreenImages = buildTranslatedImageList(
					diaporamaFullscreen, urlBuilder);
			hasFullscreen = true;
		}

		// --- Start html code creation.

		StringBuffer code = new StringBuffer();

		// The page is assembled by appending to one buffer, so the order of the appends below is
		// the order of the output HTML.
		code.append("<!doctype html>\n");
		code.append("<html lang=\"fr\">\n");
		code.append("<head>\n");
		code.append("<meta charset=\"UTF-8\">\n");
		code.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		code.append("<link type=\"text/css\" href=\""
				+ urlBuilderConf.build(
						"/css/briravio/reset.min.css", true)
				+ "\" rel=\"stylesheet\">\n");
		code.append("<link type=\"text/css\" href=\""
				+ urlBuilderConf.build(
						"/css/briravio/layout.min.css", true)
				+ "\" rel=\"stylesheet\">\n");
		code.append("<link type=\"text/css\" href=\""
				+ urlBuilderConf.build("/css/theme/theme.min.css",
						true) + "\" rel=\"stylesheet\">\n");

		// The flag and slideshow scripts are inline and appended before the library scripts
		// further down the head, so they run first and should not call jQuery or other library
		// code at load time.
		code.append("<script>" + buildFlagsScript(hasDiaporama,
				hasFullscreen, false) + "</script>\n");

		if (hasDiaporama) {
			code.append("<script>"
					+ buildDiaporamaScript(diaporamaImages,
							diaporamaPauseTime) + "</script>");
		}

		// Global variables for the fullscreen slideshow, declared in a block of their own before
		// the fullscreen script appended under the same condition right after.
		if (hasFullscreen) {
			code.append("<script>\n");
			code.append("		var swiperFull;\n");

			code.append("		var checkIfCurrentSlideIsLastSlide"
					+ " = 0;\n");

			code.append("		var isFullLegendeDisplayed = true;\n");

			code.append("		var isFullLegendeToggleClicked = false;\n");

			code.append("		var isFullDiaporamaBeingDisplayed"
					+ " = false;\n");

			code.append("		var buttonLegendeText = \"Légende\";\n");
			code.append("	</script>");
		}

		if (hasFullscreen) {
			code.append("<script>"
					+ buildFullscreenScript(diaporamaFullscreenImages)
					+ "</script>");
		}

		code.append("<script>\n");
		code.append("		var lateral_menu_is_open = false;\n");
		code.append("	</script>\n");

		code.append("<script>");
		// Maps 'fontSize_M' and 'fontSize_L' to their fontManager calls; any other value, for
		// example 'fontSize_S', falls through to setFontSizeXL. The argument is returned
		// unchanged.
		code.append("function setBodyFontSize(fontSize)	{"
				+ " if (fontSize == 'fontSize_M' ) {"
				+ " fontManager.setFontSizeM(); }"
				+ " else if (fontSize == 'fontSize_L' ) {"
				+ " fontManager.setFontSizeL(); } else { "
				+ "fontManager.setFontSizeXL(); } return fontSize; }");
		code.append("</script>\n");

		// jQuery is loaded first because the nicescroll plugin that follows extends it.
		code.append("<script type=\"text/javascript\" src=\""
				+ urlBuilderConf
						.build("/js/briravio/jquery.min.js", true)
				+ "\"></script>\n");
		code.append("<script type=\"text/javascript\" src=\""
				+ urlBuilderConf.build(
						"/js/briravio/jquery.nicescroll.min.js",
						true) + "\"></script>\n");
		code.append("<script type=\"text/javascript\" src=\""
				+ urlBuilderConf
						.build("/js/briravio/quo.min.js", true)
				+ "\"></script>\n");
		code.append("<script type=\"text/javascript\" src=\""
				+ urlBuilderConf.build(
						"/js/briravio/idangerous.swiper.min.js",
						true) + "\"></script>\n");
		code.append("<script type=\"text/javascript\" src=\""
				+ urlBuilderConf
						.build("/js/briravio/briravio.min.js", true)
				+ "\"></script>\n");
		code.append("</head>\n");

		// The body class comes from the display settings, or "fontSize_M" when none are present,
		// always followed by "pageAPropos".
		code.append("<body class=\""
				+ (dSettings != null ? dSettings.getBodyClass()
						: "fontSize_M") + " pageAPropos\">\n");
		code.append("<div class=\"wrapper\">\n");
		code.append("<div class=\"main_content\">\n");
		code.append("<div class=\"body_background_wrapper\">\n");
		code.append("<div class=\"body_background\">\n");
		code.append("</div>\n");
		code.append("</div>\n");
		code.append("<div class=\"header_title\">"
				+ poi.getTitle() + "</div>\n");

		if (hasDiaporama) {
			code.append("<header>\n");

			if (hasDiaporama) {
				code.append("<div class=\"header_wrapper\">\n");
				// A padding-bottom given as a percentage is relative to the container width, so
				// this reserves a box with the images' aspect ratio before they load.
				code.append("<div class=\"swiper-container\" style"
						+ "=\""
						+ "padding-bottom: "
						+ getRatioPercent(diaporamaImages)
						+ "%;" + "\">\n");
				code.append("<div class=\"swiper-wrapper\">\n");
				// One slide per image, in list order; the legend block is written only for a
				// non-empty legend, otherwise the slide holds just the image.
				for (Iterator iterator = diaporamaImages
						.listIterator(); iterator.hasNext();) {
					ImageItem item = (ImageItem) iterator
							.next();
					code.append("<div class=\"swiper-slide\">\n");
					final String legend = item.legendText;
					if (legend != null && legend.length() != 0) {
						code.append("<div class=\"swiper-legende\">\n");
						code.append("<div class=\"swiper-legende-text\">\n");

						code.append("\t\t\t\t\t\t\t\t\t\t" + legend + "\n");

						code.append("									</div>\n");
						code.append("</div>");
					}
					code.append("<img src=\""
							+ item.imageName + "\">");
					code.append("</div>\n");
				}
				code.append("</div>\n");
				code.append("</div> \n");
				// The magnifier link opens the fullscreen slideshow; it is written whenever the
				// header slideshow is shown, whether or not a fullscreen archive exists.
				code.append("<a class=\"swiper-loupe  icon-zoom-in\" "
						+ "href=\"javascript:openDiaporamaFullscreen();\">\n");
				code.append("</a>\n");
				code.append("<div class=\"swiper-pagination\">\n");
				code.append("<div class=\"clear\"></div>\n");
				code.append("</div>\n");
				code.append("</div>");
			}
			code.append("<div class=\"clear\"></div>\n");
			code.append("</header>");
		}

		code.append("<article>\n");
		// Without a header slideshow the extra page_title_wrapper_no_header class is added, so the
		// title styling can account for the missing header.
		code.append("<div class=\""
				+ "page_title_wrapper"
				+ (hasDiaporama ? "" : " page_title_wrapper_no_header")
				+ "\">\n");
		code.append("<div class=\"page_title_text\">"
				+ tourTitle + "</div>\n");
		// The subtitle is written only when the page manager returns a label; the main title is
		// appended without that test.
		if (stepTitle != null)
			code.append("<div class=\"page_subtitle_text\">"
					+ stepTitle + "</div>");
		code.append("<div class=\"clear\"></div>\n");
		code.append("</div>\n");

		// The author block needs a name; the portrait is set as a background image only when a
		// portrait URL was built, otherwise the image div has no style.
		if (authorName != null) {
			code.append("<div class=\"parcours_auteur_wrapper\">\n");
			code.append("<div class=\"parcours_auteur_img_wrapper\">\n");
			code.append("<div class=\"parcours_auteur_img\""
					+ (authorImg != null ? " style=\"" + "background-image: "
							+ "url(" + authorImg + ")" + "\"" : "") + ">\n");
			code.append("</div>\n");
			code.append("</div>\n");
			code.append("<div class=\"parcours_auteur_nom\">"
					+ authorName + "</div>\n");
			code.append("</div>");
		}

		code.append("<div class=\"description\">\n");

		if (description1 != null)
			code.append("<p>" + description1 + "</p>");

		// Borders go only between paragraphs that are both present. Example: description1 and
		// description2 set but no item description gives d1, border, d2; only the item description
		// and description2 gives description, border, d2.
		if (description1 != null
				&& (poi.getDescription() != null || description2 != null))
			code.append("<div class=\"border\"></div>");

		if (poi.getDescription() != null)
			code.append("<p>" + poi.getDescription() + "</p>");

		if (poi.getDescription() != null && description2 != null)
			code.append("<div class=\"border\"></div>");

		if (description2 != null)
			code.append("<p>" + description2 + "</p>");

		code.append("</div>\n");

		code.append("<div class=\"credit_briravio\">\n");
		code.append("<div class=\"border\"></div>\n");
		code.append("<p>\n");
		code.append(Messages.get("menu.poweredByBriravio") + "\n");
		// getPoweredByUrl is called twice here; when it returns null the logo anchor is written
		// without an href.
		code.append("<a class=\"logo_briravio\""
				+ (getPoweredByUrl(session) != null ? " href=\""
						+ getPoweredByUrl(session) + "\"" : "") + ">\n");
		code.append("</a>\n");
		code.append("<br>\n");
		code.append(Messages.get("menu.poweredByBriravio2") + "\n");

		code.append("</p>\n");
		code.append("</div>\n");
		code.append("</article>\n");
		code.append("</div> \n");
		code.append("<a class=\"lateral_menu_button  icon-menu  shadow\" "
				+ "href=\"javascript:displayLateralMenu();\">\n");
		code.append("</a>\n");
		code.append("<nav class=\"lateral_menu\">\n");
		code.append("<a class=\"lateral_menu_title\" "
				+ "href=\"javascript:displayLateralMenu();\">"
				+ Messages.get("menu.title") + "</a>\n");
		code.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
		code.append("<div class=\"lateral_menu_content_wrapper\">\n");
		code.append("<a class=\"lateral_menu_item\" href=\""
				+ "javascript:jsGo.go('getWelcomePage')"
				+ "\">\n");
		code.append("<div class=\"lateral_menu_item_img\">\n");
		code.append("<span class=\"icon-home\"></span>\n");
		code.append("</div>\n");
		code.append("<div class=\"lateral_menu_item_text\">"
				+ Messages.get("menu.home") + "</div>\n");
		code.append("</a>\n");
		code.append("<div class=\"lateral_menu_double_border\">\n");
		code.append("</div>\n");

		// "Your tour" links to the active tour, or to the first page id when no tour is active and
		// there is only one page; with several pages and no tour the entry is omitted.
		if (tourId != null || !hasMultiplePages) {
			code.append("<a class=\"lateral_menu_item\" href=\""
					+ "javascript:jsGo.go('getInfoFoi?id="
					+ (tourId != null ? tourId : pageManager
							.getPages()[0]) + "')"
					+ "\">\n");
			code.append("<div class=\"lateral_menu_item_img\">\n");
			code.append("<span class=\"icon-location\"></span>\n");
			code.append("</div>\n");
			code.append("<div class=\"lateral_menu_item_text\">"
					+ Messages.get("menu.yourTour") + "</div>\n");
			code.append("</a>");
		}

		if (tourId != null) {
			code.append("<div class=\"lateral_menu_simple_border\">\n");
			code.append("</div>");
		}

		if (tourId != null) {
			code.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" "
					+ "href=\"javascript:jsGo.go('getRoutePOIs')" + "\">\n");
			code.append("<div class=\"lateral_menu_item_img\">\n");
			code.append("<span class=\"icon-th-list\"></span>\n");
			code.append("</div>\n");
			code.append("<div class=\"lateral_menu_item_text\">"
					+ Messages.get("menu.steps") + "</div>\n");
			code.append("</a>");
		}
		// Border above the tour sub-items, written when a tour is active and at least one of the
		// code, credits or stop-tour entries can follow.
		if (tourId != null
				&& (poiNumberStore.hasKeysWithPrefix(tourId) || creditsId != null || hasStopRouteButton(session))) {
			code.append("<div class=\"lateral_menu_simple_border\">\n");
			code.append("</div>");
		}

		// The code-entry item appears only when the number store holds keys starting with the tour
		// id; the matching border below uses the same test.
		if (tourId != null && poiNumberStore.hasKeysWithPrefix(tourId)) {
			code.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" "
					+ "href=\"javascript:jsGo.go('getPoiNumber')" + "\">\n");
			code.append("<div class=\"lateral_menu_item_img\">\n");
			code.append("<span class=\"icon-input-text\"></span>\n");
			code.append("</div>\n");
			code.append("<div class=\"lateral_menu_item_text\">"
					+ Messages.get("menu.enterCode") + "</div>\n");
			code.append("</a>");
		}

		if (tourId != null && poiNumberStore.hasKeysWithPrefix(tourId)) {
			code.append("<div class=\"lateral_menu_simple_border\">\n");
			code.append("</div>");
		}

		// The credits entry depends only on creditsId, so it can appear even when no tour is
		// active.
		if (creditsId != null) {
			code.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" "
					+ "href=\"javascript:jsGo.go('getInfoFoi?id="
					+ creditsId + "')"
					+ "\">\n");
			code.append("<div class=\"lateral_menu_item_img\">\n");
			code.append("<span class=\"icon-info\"></span>\n");
			code.append("</div>\n");
			code.append("<div class=\"lateral_menu_item_text\">"
					+ Messages.get("menu.credits") + "</div>\n");
			code.append("</a>");
		}
		// Stop-tour needs both an active tour and hasStopRouteButton, and its link carries the
		// tour id as a query parameter.
		if (tourId != null
				&& hasStopRouteButton(session)) {
			code.append("<div class=\"lateral_menu_simple_border\">\n");
			code.append("</div>");
		}

		if (tourId != null && hasStopRouteButton(session)) {
			code.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" "
					+ "href=\""
					+ "javascript:jsGo.go('getAlertStopTour?tourId="
					+ tourId + "')" + "\">\n");
			code.append("<div class=\"lateral_menu_item_img\">\n");
			code.append("<span class=\"icon-logout\"></span>\n");
			code.append("</div>\n");
			code.append("<div class=\"lateral_menu_item_text\">"
					+ Messages.get("menu.stopTour") + "</div>\n");
			code.append("</a>");
		}
		code.append("<div class=\"lateral_menu_double_border\">\n");
		code.append("</div>\n");

		code.append("<a class=\"lateral_menu_item\" href=\""
				+ "javascript:jsGo.go('getMapIFoiList')" + "\">\n");
		code.append("<div class=\"lateral_menu_item_img\">\n");
		code.append("<span class=\"icon-map\"></span>\n");
		code.append("</div>\n");
		code.append("<div class=\"lateral_menu_item_text\">"
				+ Messages.get("menu.map") + "</div>\n");
		code.append("</a>\n");
		code.append("<div class=\"lateral_menu_double_border\">\n");
		code.append("</div>\n");

		// The tour list entry and its border are shown only with several pages and no active tour,
		// the case in which "Your tour" was omitted above.
		if (hasMultiplePages && tourId == null) {
			code.append("<a class=\"lateral_menu_item\" href=\""
					+ "javascript:jsGo.go('getRoutes')" + "\">\n");
			code.append("<div class=\"lateral_menu_item_img\">\n");
			code.append("<span class=\"icon-list-current\"></span>\n");
			code.append("</div>\n");
			code.append("<div class=\"lateral_menu_item_text\">"
					+ Messages.get("menu.theTours") + "</div>\n");
			code.append("</a>");
		}

		if (hasMultiplePages && tourId == null) {
			code.append("<div class=\"lateral_menu_double_border\">\n");
			code.append("</div>");
		}

		// The "about" entry links to the item id stored in the session under the track key.
		if (foiId != null) {
			code.append("<a class=\"lateral_menu_item\" href=\""
					+ "javascript:jsGo.go('getInfoFoi?id=" + foiId + "')"
					+ "\">\n");
			code.append("<div class=\"lateral_menu_item_img\">\n");
			code.append("<span class=\"icon-copyright\"></span>\n");
			code.append("</div>\n");
			code.append("<div class=\"lateral_menu_item_text\">"
					+ Messages.get("menu.about") + "</div>\n");
			code.append("</a>");
		}
		code.append("<div class=\"lateral_menu_double_border\">\n");
		code.append("</div>\n");

		// hasShare is called twice, once for the entry and once for its border, so both appear or
		// neither does.
		if (hasShare(session)) {

			code.append("<a class=\"lateral_menu_item\" href=\""
					+ "javascript:shareDialog.show()" + "\">\n");
			code.append("<div class=\"lateral_menu_item_img\">\n");
			code.append("<span class=\"icon-share-android\"></span>\n");
			code.append("</div>\n");
			code.append("<div class=\"lateral_menu_item_text\">"
					+ Messages.get("menu.share") + "</div>\n");
			code.append("</a>");
		}
		if (hasShare(session)) {
			code.append("<div class=\"lateral_menu_double_border\">\n");
			code.append("</div>");
		}

		code.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
		code.append("<div class=\"lateral_menu_item_img\">\n");
		code.append("<span class=\"icon-fontsize\"></span>\n");
		code.append("</div>\n");
		code.append("<div class=\"lateral_menu_item_text\">\n");
		// The current font size gets the "active" class; with no display settings none of the
		// three links is marked.
		code.append("<a class=\""
				+ "lateral_menu_item_text_zoomM "
				+ (dSettings != null && dSettings.getFontSize() == DisplaySettings.FontSize.M ? " active" : "")
				+ "\" href=\"javascript:setCurrentBodyFontSize('M');\">\n");
		code.append("							A\n");
		code.append("							</a>\n");
		code.append("<a class=\""
				+ "lateral_menu_item_text_zoomL "
				+ (dSettings != null && dSettings.getFontSize() == DisplaySettings.FontSize.L ? " active" : "")
				+ "\" href=\"javascript:setCurrentBodyFontSize('L');\">\n");
		code.append("							A\n");
		code.append("							</a>\n");
		code.append("<a class=\""
				+ "lateral_menu_item_text_zoomXL "
				+ (dSettings != null && dSettings.getFontSize() == DisplaySettings.FontSize.XL ? " active" : "")
				+ "\" href=\"javascript:setCurrentBodyFontSize('XL');\">\n");
		code.append("							A\n");
		code.append("							</a>\n");
		code.append("<div class=\"clear\"></div>\n");
		code.append("</div>\n");
		code.append("</div>\n");

		code.append("<div class=\"lateral_menu_double_border\">\n");
		code.append("</div>\n");

		code.append("<a class=\"lateral_menu_item\" href=\""
				+ "javascript:app.displayExitDialog()" + "\">\n");
		code.append("<div class=\"lateral_menu_item_img\">\n");
		code.append("<span class=\"icon-power\"></span>\n");
		code.append("</div>\n");
		code.append("<div class=\"lateral_menu_item_text\">"
				+ Messages.get("menu.quit") + "</div>\n");
		code.append("</a>\n");

		code.append("<div class=\"lateral_menu_briravio\">\n");
		code.append(Messages.get("menu.poweredByBriravio") + "\n");
		code.append("<a class=\"logo_briravio\""
				+ (getPoweredByUrl(session) != null ? " href=\""
						+ getPoweredByUrl(session) + "\"" : "") + ">\n");
		code.append("</a>\n");
		code.append("<br>\n");
		code.append(Messages.get("menu.poweredByBriravio2") + "\n");

		code.append("</div>\n");

		code.append("</div>\n");
		code.append("</div>\n");
		code.append("</nav>\n");
		code.append("<div class=\"lateral_menu_mask  display_none\">\n");
		code.append("</div>\n");

		// Only the first bottom-menu item has a link (back navigation); items 2 to 4 are written
		// empty.
		code.append("<nav class=\"" + getMainMenuClass(session) + "\">\n");
		code.append("<a class=\"main_menu_item  main_menu_item_1\" "
				+ "href=\"javascript:jsGo.go('goBack')" + "\">\n");
		code.append("<span><i class=\"icon-left-open\"></i></span>\n");
		code.append("</a>\n");
		code.append("<a class=\"main_menu_item  main_menu_item_2\">\n");
		code.append("<span></span>\n");
		code.append("</a>\n");
		code.append("<a class=\"main_menu_item  main_menu_item_3\">\n");
		code.append("<span></span>\n");
		code.append("</a>\n");
		code.append("<a class=\"main_menu_item  main_menu_item_4\">\n");
		code.append("<span></span>\n");
		code.append("</a>\n");
		code.append("<div class=\"clear\"></div>\n");
		code.append("</nav> \n");

		// The fullscreen container is written with an empty slide wrapper; the fullscreen image
		// list reaches the page only through the script appended in the head.
		if (hasFullscreen) {

			code.append("<div class=\"swiper-container-full"
					+ "  swiper-container-full-hidden\">\n");
			code.append("<div class=\"swiper-wrapper\">");
			code.append("</div>\n");
			code.append("<div class=\"swiper-pagination\">");
			code.append("</div>\n");
			code.append("<a class=\"swiper-loupe  icon-zoom-out\" "
					+ "href=\"javascript:closeDiaporamaFullscreen();\">\n");
			code.append("</a>\n");
			code.append("</div>");
		}

		// Closes the wrapper div opened at the start of the body; main_content was closed just
		// after the article.
		code.append("</div>\n");
		// On document ready: suppress ghost clicks for 500 ms, start the thumbnail slideshow when
		// hasDiapo is true and bind the hover and touch handlers. It then passes the value
		// loadSprite returns for every img on the page to $.when, so setCreditsPosition runs only
		// after all of them complete.
		code.append("<script>\n");
		code.append("		$(document).ready(function(){\n");

		code.append("			preventGhostClick(500);\n");

		code.append("			if(hasDiapo) {			\n");

		code.append("				initDiaporamaThumb(diapoDelai, hasFS);\n");

		code.append("			}\n");

		code.append("			bindLateralMenuMaskTouch();\n");
		code.append("			preventWindowScrollWhenLateralMenuIsOpen();\n");
		code.append("			bindLateralMenuItemHover();\n");
		code.append("			bindMainMenuHover();\n");
		code.append("			bindLoupeHover();\n");
		code.append("			bindButtonShareHover();\n");
		code.append("			var img_loaders = [];\n");
		code.append("			var img_collection = $('img');\n");
		code.append("			for (i = 0; i < img_collection.length; i++)\n");
		code.append("			{\n");
		code.append("				img_loaders.push(loadSprite(img_collection[i].src));\n");
		code.append("			}\n");
		code.append("			$.when.apply(null, img_loaders).done(function() {\n");
		code.append("				setCreditsPosition();\n");
		code.append("			});\n");
		code.append("		});\n");
		code.append("	</script>\n");
		code.append("</body>\n");
		code.append("</html>\n");

		// The finished HTML is returned wrapped with the original request.
		return new NamedItem(code.toString(), request);
	}
}
