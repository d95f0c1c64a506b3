/*
 * Renders a welcome page for a point of interest as one complete HTML document and returns it
 * wrapped in a NamedItem. createComponent takes its collaborators (resource provider, display
 * settings, URL builder, session, page manager) from the ObjectList passed as the tag. It then
 * reads the session values that decide which lateral-menu entries appear. Up to two slideshow
 * image lists are decoded from media slots 1 and 2 before any markup is written, because both the
 * head scripts and the body markup depend on whether each list is usable. Every piece is appended
 * in document order to a single StringBuffer.
 */
package app.web.page;

import app.core.Session;
import app.text.Messages;
import app.init.AppKeys;
import app.model.PageRequest;
import app.model.movie.DiaporamaArchive;
import app.core.engine.tour.item.ContentItem;
import app.core.engine.tour.item.MediaItem;
import app.core.server.item.poi.PoiItem;
import app.core.engine.tour.data.TextSearchUtil;
import app.attributes.AppAttributeKeys;
import app.poi.PoiKeys;
import app.poinumber.NumberStore;
import app.resources.Component;
import app.resources.ItemFactory;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import c.a.font.DisplaySettings;
import app.core.server.url.UrlBuilder;
import app.eldenor.PageManager;
import java.util.Iterator;
import java.util.List;

/**
 * Calls several helpers not declared here: image-list building, pause time, ratio, the script
 * builders, the default labels, and the share, stop-route and powered-by checks on the session.
 */
public class WelcomePageRenderer extends DiaporamaHelper {

	/*
	 * Retourne le texte du segment de titre du POI.
	 *
	 * Si le segment n'existe pas, retourne null.
	 *
	 * Si le segment existe mais si sa valeur est vide, retourne
	 * le libellé par défaut.
	 */
	public final String getPageTitle(PoiItem poi, ObjectList context) {

		// The Session must be present in the context. The segment position comes from
		// TextSearchUtil using the item code and the tour context, and -1 means there is no such
		// segment. Only non-null, non-empty text is returned as found, so a text of "  " comes
		// back as it stands rather than being replaced by getLabel. hasPageTitle is where
		// whitespace is treated as absent.
		Session session = (Session) context.findInstance(Session.class);

		final int segmentPoiIndex = TextSearchUtil.findIndex(poi.getCode(), session.getTourContext(), 50, 1);
		if (segmentPoiIndex == -1) {
			return null;
		}

		final ContentItem textLabelPoi = poi.getContent(segmentPoiIndex);
		if (textLabelPoi != null && textLabelPoi.getText() != null && textLabelPoi.getText().length() != 0) {
			return textLabelPoi.getText();
		}

		return super.getLabel(context);
	}

	/*
	 * Retourne la classe du menu principal, selon la présence
	 * d'une page "À propos".
	 */
	public final String getMainMenuClass(Session session) {

		// The about id comes from the same session key that createComponent reads for the about
		// entry, so the menu class and the bottom bar's second item agree. With an id set, the
		// result is "main_menu  main_menu_1 main_menu_2 main_menu_4". With no id, it is "main_menu
		// main_menu_1 main_menu_4". The doubled space comes from joining the trailing blank of cqo
		// with the leading blank of cq1.
		String aboutPoiId		= (String)session.get(AppKeys.trackKey);

		final String cqo = "main_menu ";
		final String cq1 = " main_menu_1";
		final String cq2 = " main_menu_2";
		final String cq3 = " main_menu_4";

		return	cqo
				+ cq1
				+ (aboutPoiId != null ? cq2 : "")
				+ cq3;
	}


	/*
	 * Retourne le texte du segment de sous-titre du POI.
	 *
	 * Si le segment n'existe pas, retourne null.
	 *
	 * Si le segment existe mais si sa valeur est vide, retourne
	 * le libellé secondaire par défaut.
	 */
	public final String getPageSubtitle(PoiItem poi, ObjectList context) {

		// Same lookup as getPageTitle, except the last search argument is 2 instead of 1 and
		// getAltLabel is the fallback for an empty segment text.
		Session session = (Session) context.findInstance(Session.class);

		final int segmentPoiIndex = TextSearchUtil.findIndex(poi.getCode(), session.getTourContext(), 50, 2);
		if (segmentPoiIndex == -1) {
			return null;
		}

		final ContentItem textLabelPoi = poi.getContent(segmentPoiIndex);
		if (textLabelPoi != null && textLabelPoi.getText() != null && textLabelPoi.getText().length() != 0) {
			return textLabelPoi.getText();
		}

		return super.getAltLabel(context);
	}

	/**
	 * Calls getPageTitle, so the segment lookup runs again on each call. A null title gives false,
	 * and so does "   " after trimming; in both cases the title block is left out of the page.
	 */
	public final boolean hasPageTitle(PoiItem poi, ObjectList context) {
		String pageTitle = getPageTitle(poi, context);
		return pageTitle != null && pageTitle.trim().length() != 0;
	}

	/**
	 * Mirrors hasPageTitle for the subtitle: true only for text that stays non-empty after
	 * trimming.
	 */
	public final boolean hasPageSubtitle(PoiItem poi, ObjectList context) {
		final String subtitle = getPageSubtitle(poi, context);
		return subtitle != null && subtitle.trim().length() != 0;
	}

	/**
	 * The request must be a PoiItem and the tag an ObjectList, or the casts throw
	 * ClassCastException. ResourceProvider, Session and PageManager are dereferenced without
	 * checks, so the ObjectList must hold them. DisplaySettings may be absent and is tested for
	 * null wherever it is used.
	 */
	@Override
	public Component createComponent(PageRequest request, ItemFactory.Tag tag) {
		final StringBuffer html = new StringBuffer();
		final ObjectList pageObjectList = (ObjectList)tag;
		final PoiItem poiItem = (PoiItem) request;

		// Get config and url builder
		final ResourceProvider resourceProvider = (ResourceProvider) pageObjectList.findInstance(ResourceProvider.class);
		// This UrlBuilder, taken from the resource provider, builds the stylesheet and script
		// addresses. The one found in the object list is the one passed when the slideshow image
		// lists are built.
		final UrlBuilder configuration = resourceProvider.getConfiguration();

		final DisplaySettings settings = (DisplaySettings) pageObjectList.findInstance(DisplaySettings.class);
		final UrlBuilder urlBuilder = (UrlBuilder) pageObjectList.findInstance(UrlBuilder.class);
		final Session session = (Session) pageObjectList.findInstance(Session.class);

		// General vars
		String routeId			= (String)session.get(PoiKeys.searchKey);
		// These session values are read as Strings. A null routeId hides every route-specific menu
		// entry below, while aboutPoiId and creditsPoiId each gate one link.
		String aboutPoiId		= (String)session.get(AppKeys.trackKey);
		String creditsPoiId		= (String)session.get(AppKeys.zoomKey);

		PageManager pageManager = (PageManager) pageObjectList.findInstance(PageManager.class);
		final boolean isUniquePage = !pageManager.hasMultiplePages();
		// The number store is consulted only when routeId is non-null, because every
		// hasKeysWithPrefix call comes after a routeId test that short-circuits first.
		NumberStore foiList = (NumberStore) session.get(AppAttributeKeys.FOI_LIST_KEY);


		// Page title
		final String title		= poiItem.getTitle();
		// Both values are appended to the body unchanged: the title in the header line and the
		// description in the article.
		final String text		= poiItem.getDescription();


		// ------------------------------------
		// Diaporama
		// ------------------------------------

		// Thumb diaporama
		final MediaItem thumbMedia = poiItem.getMedia(1);
		// Slot 1 feeds the inline slideshow and is used only when the media file name equals
		// "diaporama.swf". The null check before equals keeps a null name from throwing. The
		// archive returned by findMovie is used directly, so the provider must have one for that
		// name.
		DiaporamaArchive diaporamaPlugin;
		List<ImageItem> imageList;
		// Stays null when the media is not a slideshow or decode returns false, which later makes
		// hasDiapo false.
		if (thumbMedia != null && thumbMedia.getFileName() != null && thumbMedia.getFileName().length() != 0
				&& thumbMedia.getFileName().equals("diaporama.swf")) {
			diaporamaPlugin = resourceProvider.findMovie(thumbMedia.getFileName());
			if (diaporamaPlugin.decode(thumbMedia.getData())) {
				imageList = buildTranslatedImageList(diaporamaPlugin, urlBuilder);
			} else {
				imageList = null;
			}
		} else {
			diaporamaPlugin = null;
			imageList = null;
		}

		// Pause time only matters if there's more than one image
		final int diapoDelai;
		// getPauseTime is consulted only for two or more images. With zero or one image, or no
		// list, the fixed value 3000 is used. For example, a single decoded image gives hasDiapo
		// true and diapoDelai 3000.
		if (imageList != null && imageList.size() > 1) {
			diapoDelai = getPauseTime(diaporamaPlugin);
		} else {
			diapoDelai = 3000;
		}

		// An empty decoded list counts as no slideshow, so neither the slideshow script nor the
		// header block is written.
		final boolean hasDiapo = imageList != null && imageList.size() > 0;

		// Fullscreen diaporama
		boolean hasFS = false;
		List<ImageItem> imageListFS = null;
		// Slot 2 feeds the fullscreen slideshow and uses the same file-name test. hasFS becomes
		// true only when decode succeeds and yields at least one image; a failed decode leaves
		// imageListFS null and hasFS false.
		final MediaItem fullscreenMedia = poiItem.getMedia(2);
		if (fullscreenMedia != null && fullscreenMedia.getFileName() != null && fullscreenMedia.getFileName().length() != 0
				&& fullscreenMedia.getFileName().equals("diaporama.swf")) {
			final DiaporamaArchive fullscreenPlugin = resourceProvider.findMovie(fullscreenMedia.getFileName());
			if (fullscreenPlugin.decode(fullscreenMedia.getData())) {
				imageListFS = buildTranslatedImageList(fullscreenPlugin, urlBuilder);
			}

			if (imageListFS != null && imageListFS.size() > 0) {
				hasFS = true;
			}
		}

		// ------------------------------------
		// Header
		// ------------------------------------


		// Html metas
		html.append("<!doctype html>\n");
		html.append("<html lang=\"fr\">\n");
		html.append("<head>\n");
		html.append("<meta charset=\"UTF-8\">\n");
		html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");

		// Html css
		html.append("<link type=\"text/css\" href=\"");
		// The three stylesheets are linked in the order reset, layout, theme, so under the CSS
		// cascade a later sheet overrides an earlier one for rules of equal specificity.
		html.append(configuration.build("/css/briravio/reset.min.css", true));
		html.append("\" rel=\"stylesheet\">\n");

		html.append("<link type=\"text/css\" href=\"");
		html.append(configuration.build("/css/briravio/layout.min.css", true));
		html.append("\" rel=\"stylesheet\">\n");

		html.append("<link type=\"text/css\" href=\"");
		html.append(configuration.build("/css/theme/theme.min.css", true));
		html.append("\" rel=\"stylesheet\">\n");


		// ------------------------------------
		// Diaporama
		// ------------------------------------

		// Flags
		html.append("<script>");
		// This flags script is written whatever the flags' values. The ready handler at the end of
		// the body reads hasDiapo and hasFS as JavaScript names, so those names must exist on
		// every page.
		html.append(buildFlagsScript(hasDiapo, hasFS, false));
		html.append("</script>\n");

		// Thumb diapo
		if (hasDiapo) {
			// Written only when there is at least one thumbnail image. It is given the same list
			// the body slides come from and the delay chosen above.
			html.append("<script>");
			html.append(buildDiaporamaScript(imageList, diapoDelai));
			html.append("</script>");
		}

		// Fullscreen diapo
		if (hasFS) {
			// Declares page-level globals before the fullscreen script that follows. The accented
			// legend label is produced through a Java Unicode escape in the string literal.
			html.append("<script>\n");
			html.append("\t\tvar swiperFull;\n");
			html.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n");
			html.append("\t\tvar isFullLegendeDisplayed = true;\n");
			html.append("\t\tvar isFullLegendeToggleClicked = false;\n");
			html.append("\t\tvar isFullDiaporamaBeingDisplayed = false;\n");
			html.append("\t\tvar buttonLegendeText = \"L\u00e9gende\";\n");
			html.append("\t</script>");
		}
		// Same condition as the block above, but kept as a separate script element so the
		// declarations exist before this script runs.
		if (hasFS) {
			html.append("<script>");
			html.append(buildFullscreenScript(imageListFS));
			html.append("</script>");
		}

		// ------------------------------------
		// Lateral menu state
		// ------------------------------------
		html.append("<script>\n");
		// The lateral menu starts closed. This global is declared on every page, with or without
		// slideshows.
		html.append("\t\tvar lateral_menu_is_open = false;\n");
		html.append("\t</script>\n");


		// -------------------------------------------------------
		// Scripts
		// -------------------------------------------------------
		html.append("<script>");
		// Maps a class name to the font manager: 'fontSize_M' selects M, 'fontSize_L' selects L,
		// and any other value, including 'fontSize_XL', falls through to XL. It returns its
		// argument unchanged. fontManager has to exist only when the function is called, not when
		// it is defined.
		html.append("function setBodyFontSize(fontSize)\t{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); } return fontSize; }");
		html.append("</script>\n");

		// Js
		html.append("<script type=\"text/javascript\" src=\"");
		// Library scripts load after the inline scripts above, so those inline scripts can declare
		// values and functions but cannot call jQuery while the page loads. jquery.nicescroll is a
		// jQuery plugin and needs jQuery loaded before it.
		html.append(configuration.build("/js/briravio/jquery.min.js", true));
		html.append("\"></script>\n");

		html.append("<script type=\"text/javascript\" src=\"");
		html.append(configuration.build("/js/briravio/jquery.nicescroll.min.js", true));
		html.append("\"></script>\n");

		html.append("<script type=\"text/javascript\" src=\"");
		html.append(configuration.build("/js/briravio/quo.min.js", true));
		html.append("\"></script>\n");

		html.append("<script type=\"text/javascript\" src=\"");
		html.append(configuration.build("/js/briravio/idangerous.swiper.min.js", true));
		html.append("\"></script>\n");

		html.append("<script type=\"text/javascript\" src=\"");
		html.append(configuration.build("/js/briravio/briravio.min.js", true));
		html.append("\"></script>\n");

		html.append("</head>\n");



		// -------------------------------------------------------
		// Body
		// -------------------------------------------------------
		html.append("<body class=\"");
		// Without display settings, the body falls back to the class fontSize_M. pageBienvenue is
		// always appended, giving for example "fontSize_M pageBienvenue".
		html.append((settings != null ? settings.getBodyClass() : "fontSize_M") + " pageBienvenue");
		html.append("\">\n");

		// -------------------------------------------------------
		// Wrapper
		// -------------------------------------------------------
		html.append("<div class=\"wrapper\">\n");

		// -------------------------------------------------------
		// Main contents
		// -------------------------------------------------------
		html.append("<div class=\"main_content\">\n");
		// -------------------------------------------------------
		// Background
		// -------------------------------------------------------
		html.append("<div class=\"body_background_wrapper\">\n");
		html.append("<div class=\"body_background\">\n");
		html.append("</div>\n");
		html.append("</div>\n");

		// -------------------------------------------------------
		// Title
		// -------------------------------------------------------
		html.append("<div class=\"header_title\">");
		// The item's own title goes in this header line. The page_title_text block further down
		// shows the segment-based title, which may differ.
		html.append(title);
		html.append("</div>\n");


		// -------------------------------------------------------
		// Photo
		// -------------------------------------------------------
		if (hasDiapo) {
			// The header exists only when hasDiapo is true. Each image in the list becomes one
			// swiper slide, in list order.
			html.append("<header>\n");

			// Bloc header Diaporama
			if (hasDiapo) {
				html.append("<div class=\"header_wrapper\">\n");

				html.append("<div class=\"swiper-container\" style=\"");
				// The bottom padding is a percentage computed by getRatioPercent over the whole
				// list. Padding percentages are relative to the element's width, so this reserves
				// a height that follows the width.
				html.append("padding-bottom: " + getRatioPercent(imageList) + "%;");
				html.append("\">\n");

				html.append("<div class=\"swiper-wrapper\">\n");

				Iterator<ImageItem> it = imageList.listIterator();
				while(it.hasNext()) {
					final ImageItem image = it.next();

					html.append("<div class=\"swiper-slide\">\n");

					// Légende in it's box + text
					if (image.legendText != null && image.legendText.length() != 0) {
						// A legend box is written only for a non-null, non-empty legendText. An
						// empty string yields a slide that holds just the image.
						html.append("<div class=\"swiper-legende\">\n");

						html.append("<div class=\"swiper-legende-text\">\n");
						html.append("\t\t\t\t\t\t\t\t\t\t" + image.legendText + "\n");
						html.append("\t\t\t\t\t\t\t\t\t");
						html.append("</div>\n");

						html.append("</div>");
					}

					// Image
					html.append("<img src=\"");
					// imageName goes straight into src, so the entries built by
					// buildTranslatedImageList must hold usable image addresses.
					html.append(image.imageName);
					html.append("\">");
					html.append("</div>\n");
				}

				html.append("</div>\n");
				html.append("</div> \n");

				// loupe to fullscreen
				html.append("<a class=\"swiper-loupe  icon-zoom-in\" href=\"javascript:openDiaporamaFullscreen();\">\n");
				// The magnifier link calling openDiaporamaFullscreen is written whenever the
				// thumbnail slideshow is, since it sits inside the hasDiapo block.
				html.append("</a>\n");

				html.append("<div class=\"swiper-pagination\">\n");
				html.append("<div class=\"clear\"></div>\n");
				html.append("</div>\n");


				html.append("</div>");
			}
			html.append("<div class=\"clear\"></div>\n");
			html.append("</header>");
		}

		html.append("<article>\n");
		html.append("<div class=\"page_title_wrapper\">\n");

		// Each helper call repeats the segment lookup already done inside the has-check. The title
		// div is omitted when the title is null or blank after trimming, and the text written is
		// untrimmed.
		if (hasPageTitle(poiItem, pageObjectList))
		{
			html.append("<div class=\"page_title_text\">");
			html.append(getPageTitle(poiItem, pageObjectList));
			html.append("</div>");
		}

		// Same pattern for the subtitle, using the second segment search and getAltLabel as the
		// fallback.
		if (hasPageSubtitle(poiItem, pageObjectList))
		{
			html.append("<div class=\"page_subtitle_text\">");
			html.append(getPageSubtitle(poiItem, pageObjectList));
			html.append("</div>");
		}

		html.append("<div class=\"clear\"></div>\n");
		html.append("</div>\n");

		html.append("<div class=\"border\"></div>\n");
		html.append("<div class=\"description\">");
		// The description is written between the div tags exactly as received from the item.
		html.append(text);
		html.append("</div>\n");

		html.append("</article>\n");

		// ------------------------------------
		// Fin contenu
		// ------------------------------------
		html.append("</div> \n");

		// ------------------------------------
		// Menu lateral
		// ------------------------------------

		html.append("<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"javascript:displayLateralMenu();\">\n");
		// Both the floating button and the menu title link toggle the menu through
		// displayLateralMenu.
		html.append("</a>\n");

		html.append("<nav class=\"lateral_menu\">\n");

		html.append("<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">");
		html.append(Messages.get("menu.title"));
		html.append("</a>\n");
		html.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
		html.append("<div class=\"lateral_menu_content_wrapper\">\n");

		// Home button
		html.append("<a class=\"lateral_menu_item\" href=\"");
		// The home entry is always present and calls jsGo.go with the action 'getWelcomePage'.
		html.append("javascript:jsGo.go('getWelcomePage')");
		html.append("\">\n");
		html.append("<div class=\"lateral_menu_item_img\">\n");
		html.append("<span class=\"icon-home\"></span>\n");
		html.append("</div>\n");
		html.append("<div class=\"lateral_menu_item_text\">");
		html.append(Messages.get("menu.home"));
		html.append("</div>\n");
		html.append("</a>\n");

		html.append("<div class=\"lateral_menu_double_border\">\n");
		html.append("</div>\n");

		// Current route button
		if ((routeId != null || isUniquePage)) {
			html.append("<a class=\"lateral_menu_item\" href=\"");
			// Shown when a route is active or the manager reports a single page. The id is routeId
			// if set, otherwise the first entry of getPages; for example, no route and a single
			// page P gives getInfoFoi?id=P. The single-page case therefore needs getPages to be
			// non-empty.
			html.append("javascript:jsGo.go('getInfoFoi?id=" + (routeId != null ? routeId : pageManager.getPages()[0])+ "')");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-location\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.yourTour"));
			html.append("</div>\n");
			html.append("</a>");
		}

		// Lateral menu border between 2 items
		if (routeId != null) {
			// Separates the current route entry from the steps entry. Both depend only on routeId
			// here, so with no route and a single page neither the border nor the steps entry
			// appears.
			html.append("<div class=\"lateral_menu_simple_border\">\n");
			html.append("</div>");
		}

		if (routeId != null) {
			// Step button
			html.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			html.append("javascript:jsGo.go('getRoutePOIs')");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-th-list\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.steps"));
			html.append("</div>\n");
			html.append("</a>");
		}

		// Lateral menu border between 2 items
		if ( routeId != null &&
				(
						foiList.hasKeysWithPrefix(routeId) ||
						creditsPoiId != null ||
						hasStopRouteButton(session)
				)
			)
		{
			// Drawn when a route is active and at least one of the following entries would appear:
			// code entry, credits or stop route. Credits without a route gets no border here,
			// because the whole test requires routeId.
			html.append("<div class=\"lateral_menu_simple_border\">\n");
			html.append("</div>");
		}

		// The code-entry link appears only when foiList.hasKeysWithPrefix(routeId) returns true.
		// foiList must therefore be non-null whenever routeId is set.
		if (routeId != null && foiList.hasKeysWithPrefix(routeId)) {
			// Poi number button
			html.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			html.append("javascript:jsGo.go('getPoiNumber')");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-input-text\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.enterCode"));
			html.append("</div>\n");
			html.append("</a>");
		}

		// Lateral menu border between 2 items
		if (	routeId != null &&
				foiList.hasKeysWithPrefix(routeId)
			)
		{
			// Same condition as the code entry, so this border follows it and precedes the credits
			// entry.
			html.append("<div class=\"lateral_menu_simple_border\">\n");
			html.append("</div>");
		}

		html.append("\t\n");

		// Credits depends only on creditsPoiId, not on the route, and opens getInfoFoi with that
		// id.
		if (creditsPoiId != null) {
			// Credits button
			html.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			html.append("javascript:jsGo.go('getInfoFoi?id=" + creditsPoiId+ "')");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-info\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.credits"));
			html.append("</div>\n");
			html.append("</a>");
		}

		// Lateral menu border between 2 items
		if ( routeId != null &&
				hasStopRouteButton(session)
			)
		{
			// The stop-route border and entry share one condition: an active route and a true
			// hasStopRouteButton(session).
			html.append("<div class=\"lateral_menu_simple_border\">\n");
			html.append("</div>");
		}

		if (routeId != null && hasStopRouteButton(session)) {
			// Stop route button
			html.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			// routeId is passed as the tourId parameter of getAlertStopTour.
			html.append("javascript:jsGo.go('getAlertStopTour?tourId=" + routeId + "')");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-logout\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.stopTour"));
			html.append("</div>\n");
			html.append("</a>");
		}

		// lateral menu border between 2 parts
		html.append("<div class=\"lateral_menu_double_border\">\n");
		html.append("</div>\n");

		// Map button
		html.append("<a class=\"lateral_menu_item\" href=\"");
		// The map entry sits between two double borders and always appears.
		html.append("javascript:jsGo.go('getMapIFoiList')");
		html.append("\">\n");
		html.append("<div class=\"lateral_menu_item_img\">\n");
		html.append("<span class=\"icon-map\"></span>\n");
		html.append("</div>\n");
		html.append("<div class=\"lateral_menu_item_text\">");
		html.append(Messages.get("menu.map"));
		html.append("</div>\n");
		html.append("</a>\n");

		// Lateral menu border between 2 parts
		html.append("<div class=\"lateral_menu_double_border\">\n");
		html.append("</div>\n");

		// Journey button
		if (!isUniquePage && routeId == null) {
			// The tours list is offered only when several pages exist and no route is active. A
			// single-page setup reaches its only page through the current route entry instead.
			html.append("<a class=\"lateral_menu_item\" href=\"");
			html.append("javascript:jsGo.go('getRoutes')");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-list-current\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.theTours"));
			html.append("</div>\n");
			html.append("</a>");
		}

		// Lateral menu border between 2 parts
		if (!isUniquePage && routeId == null) {
			html.append("<div class=\"lateral_menu_double_border\">\n");
			html.append("</div>");
		}

		// About appears only when the session holds an about id, the same value that
		// getMainMenuClass tests.
		if (aboutPoiId != null) {
			// About page
			html.append("<a class=\"lateral_menu_item\" href=\"");
			html.append("javascript:jsGo.go('getInfoFoi?id=" + aboutPoiId + "')");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-copyright\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.about"));
			html.append("</div>\n");
			html.append("</a>");
		}

		// lateral menu border between 2 parts
		html.append("<div class=\"lateral_menu_double_border\">\n");
		html.append("</div>\n");

		// hasShare is evaluated separately for the entry and for its border below, so both rely on
		// it giving the same answer within one render.
		if (hasShare(session)) {
			// Share button
			html.append("<a class=\"lateral_menu_item\" href=\"");
			html.append("javascript:shareDialog.show()");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-share-android\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.share"));
			html.append("</div>\n");
			html.append("</a>");
		}

		// Lateral menu border between 2 items
		if (hasShare(session)	)
		{
			html.append("<div class=\"lateral_menu_double_border\">\n");
			html.append("</div>");
		}

		// The font-size row is a div rather than a link. Its three anchors each call
		// setCurrentBodyFontSize with M, L or XL.
		html.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
		html.append("<div class=\"lateral_menu_item_img\">\n");
		html.append("<span class=\"icon-fontsize\"></span>\n");
		html.append("</div>\n");
		html.append("<div class=\"lateral_menu_item_text\">\n");

		html.append("<a class=\"");
		// Adds " active" only to the anchor matching settings.getFontSize(). With settings null,
		// no anchor is marked.
		html.append("lateral_menu_item_text_zoomM " + (settings != null && settings.getFontSize() == DisplaySettings.FontSize.M ? " active" : ""));
		html.append("\" href=\"javascript:setCurrentBodyFontSize('M');\">\n");
		html.append("\t\t\t\t\t\t\tA\n");
		html.append("\t\t\t\t\t\t\t</a>\n");

		html.append("<a class=\"");
		html.append("lateral_menu_item_text_zoomL " + (settings != null && settings.getFontSize() == DisplaySettings.FontSize.L ? " active" : ""));
		html.append("\" href=\"javascript:setCurrentBodyFontSize('L');\">\n");
		html.append("\t\t\t\t\t\t\tA\n");
		html.append("\t\t\t\t\t\t\t</a>\n");

		html.append("<a class=\"");
		html.append("lateral_menu_item_text_zoomXL " + (settings != null && settings.getFontSize() == DisplaySettings.FontSize.XL ? " active" : ""));
		html.append("\" href=\"javascript:setCurrentBodyFontSize('XL');\">\n");
		html.append("\t\t\t\t\t\t\tA\n");
		html.append("\t\t\t\t\t\t\t</a>\n");

		html.append("<div class=\"clear\"></div>\n");
		html.append("</div>\n");
		html.append("</div>\n");

		// Lateral menu border between 2 parts
		html.append("<div class=\"lateral_menu_double_border\">\n");
		html.append("</div>\n");

		// Exit button
		html.append("<a class=\"lateral_menu_item\" href=\"");
		// Exit calls app.displayExitDialog instead of navigating through jsGo.
		html.append("javascript:app.displayExitDialog()");
		html.append("\">\n");
		html.append("<div class=\"lateral_menu_item_img\">\n");
		html.append("<span class=\"icon-power\"></span>\n");
		html.append("</div>\n");
		html.append("<div class=\"lateral_menu_item_text\">");
		html.append(Messages.get("menu.quit"));
		html.append("</div>\n");
		html.append("</a>\n");

		// Powered by
		html.append("<div class=\"lateral_menu_briravio\">\n");
			html.append(Messages.get("menu.poweredByBriravio"));
			html.append("\n");
			html.append("<a class=\"logo_briravio\"");
			// getPoweredByUrl is called twice. When it returns null, the href attribute is left
			// off entirely, so the logo is an anchor with no target.
			if(getPoweredByUrl(session) != null) {
				html.append(" href=\"");
				html.append(getPoweredByUrl(session));
				html.append("\"");
			}
			html.append(">\n");
			html.append("</a>\n");
			html.append("<br>\n");
			html.append(Messages.get("menu.poweredByBriravio2"));
			html.append("\n");
		html.append("</div>\n");

		html.append("</div>\n");
		html.append("</div>\n");

		html.append("</nav>\n");

		// Lateral menu mask
		html.append("<div class=\"lateral_menu_mask  display_none\">\n");
		// The mask is written with display_none, so it starts hidden.
		html.append("</div>\n");

		// ------------------------------------
		// Menu principal
		// ------------------------------------
		html.append("<nav class=\"");
		// The class depends on the about id (see getMainMenuClass). Items 1 and 2 have no href and
		// start with their content hidden.
		html.append(getMainMenuClass(session));
		html.append("\">\n");

		html.append("<a class=\"main_menu_item  main_menu_item_1\">\n");
		html.append("<span><i class=\"icon-left-open display_none\"></i></span>\n");
		html.append("</a>\n");

		html.append("<a class=\"main_menu_item  main_menu_item_2\">\n");
		// Item 2's span is hidden in both branches; only its text differs, either the about label
		// or an empty string.
		if (aboutPoiId != null) {
			html.append("<span class=\"display_none\">");
			html.append(Messages.get("bottomBar.about"));
			html.append("</span>\n");
		} else {
			html.append("<span class=\"display_none\">");
			html.append("");
			html.append("</span>\n");
		}
		html.append("</a>\n");

		html.append("<a class=\"main_menu_item  main_menu_item_3\" href=\"");
		// Items 3 and 4 both navigate through jsGo.go to routesAction, a value not declared in
		// this class.
		html.append("javascript:jsGo.go('" + routesAction + "')");
		html.append("\">\n");
		html.append("<span>");
			html.append(Messages.get("bottomBar.continue"));
		html.append("</span>\n");
		html.append("</a>\n");

		html.append("<a class=\"main_menu_item  main_menu_item_4\" href=\"");
		html.append("javascript:jsGo.go('" + routesAction + "')");
		html.append("\">\n");
		html.append("<span><i class=\"icon-right-open\"></i></span>\n");
		html.append("</a>\n");

		html.append("<div class=\"clear\"></div>\n");
		html.append("</nav> \n");

		// Fullscreen diaporama
		if (hasFS) {
			// The fullscreen container starts hidden with an empty swiper wrapper. Its slides
			// exist only in the list given to buildFullscreenScript.
			html.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
			html.append("<div class=\"swiper-wrapper\"></div>\n");
			html.append("<div class=\"swiper-pagination\"></div>\n");
			html.append("<a class=\"swiper-loupe  icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen();\">\n");
			html.append("</a>\n");
			html.append("</div>");
		}

		// Closes the wrapper div opened at the start of the body. The lateral menu, main menu and
		// fullscreen container all sit inside it, while main_content was closed earlier.
		html.append("</div>\n");
		// ------------------------------------
		// Fin Wrapper
		// ------------------------------------

		html.append("<script>\n");
			// Runs once the DOM is ready and passes 500 to preventGhostClick. The thumbnail
			// slideshow starts only if the JavaScript name hasDiapo is true, using diapoDelai and
			// hasFS, which the scripts written in the head must define.
			html.append("\t\t$(document).ready(function(){\n");

				// Prevent ghost click
				html.append("\t\t\tpreventGhostClick(500);\n");

				html.append("\t\t\tif(hasDiapo) {\t\t\t\n");
				html.append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n");
				html.append("\t\t\t}\n");

				html.append("\t\t\tbindLateralMenuMaskTouch();\n");
				html.append("\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n");
				html.append("\t\t\tbindLateralMenuItemHover();\n");
				html.append("\t\t\tbindMainMenuHover();\n");
				html.append("\t\t\tbindLoupeHover();\n");
				html.append("\t\t\tbindButtonShareHover();\n");
			html.append("\t\t});\n");
		html.append("\t</script>\n");


		html.append("</body>\n");
		html.append("</html>\n");

		// The whole page is returned as one string together with the original request.
		return new NamedItem(html.toString(), request);
	}
}
