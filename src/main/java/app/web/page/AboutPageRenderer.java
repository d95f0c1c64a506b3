/*
 * Builds the HTML of an About page for a point of interest as one string and returns it wrapped in
 * a NamedItem. createComponent first gathers everything the page needs: session ids, the page
 * manager, up to three text fields and up to two slideshow media from the PoiItem. It then
 * appends, in a fixed order, the head, an optional slideshow header, the article text, the lateral
 * menu, the bottom menu, an optional fullscreen container and a closing startup script. Flags
 * computed early, such as hasDiapo, hasFS, tourId and multiplePages, decide which of those blocks
 * are written. Some of them are also emitted as script globals, so the client code sees the same
 * choices. mainMenuClass supplies the class of the bottom navigation bar.
 */
package app.web.page;

import java.util.Iterator;
import java.util.List;

import app.init.AppKeys;
import app.poinumber.NumberStore;
import app.eldenor.PageManager;
import c.a.font.DisplaySettings;
import app.core.Session;
import app.model.PageRequest;
import app.model.movie.DiaporamaArchive;
import app.core.engine.tour.item.MediaItem;
import app.core.server.item.poi.PoiItem;
import app.core.engine.tour.item.ContentItem;
import app.core.server.url.UrlBuilder;
import app.resources.ItemFactory.Tag;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.resources.Component;
import app.attributes.AppAttributeKeys;
import app.poi.PoiKeys;
import app.text.Messages;

/**
 * Le renderer dédié à la page "A propos de ..."
 */
public class AboutPageRenderer extends DiaporamaHelper
{

	/**
	 * Ignores the session and returns the same two class names on every call. Because the method
	 * is final, subclasses cannot change this bar style. createComponent writes the result into
	 * the class attribute of the bottom nav.
	 */
	public final String mainMenuClass(Session session)
	{
		return "main_menu  main_menu_1";
	}

	/**
	 * Renders the complete About page as one HTML document. obj must be a PoiItem and node a
	 * ObjectList; the context must provide a Session, a ResourceProvider and a PageManager, while
	 * DisplaySettings may be absent.
	 */
	@Override
	public Component createComponent(PageRequest obj, Tag node) throws ResourceException
	{
		// These casts carry no instanceof guard, so passing another request or tag type ends in a
		// ClassCastException before anything is rendered.
		ObjectList context = (ObjectList) node;
		PoiItem poi = (PoiItem) obj;
		Session session = (Session) context.findInstance(Session.class);
		ResourceProvider provider = (ResourceProvider) context.findInstance(ResourceProvider.class);
		// Two builders are used. The provider's builder produces the stylesheet and script URLs,
		// and the context's builder is handed to extractImages for the slide image URLs.
		UrlBuilder viewBuilder = provider.getConfiguration();
		UrlBuilder linkBuilder = (UrlBuilder) context.findInstance(UrlBuilder.class);
		// DisplaySettings is the only collaborator that is null-checked later. Without it, the
		// body falls back to fontSize_M and none of the three font size links is marked active.
		DisplaySettings displaySettings = (DisplaySettings) context.findInstance(DisplaySettings.class);

		// These three session ids decide which lateral menu entries appear. trackId drives the
		// About entry, and creditsId drives the credits entry.
		String tourId = (String) session.get(PoiKeys.searchKey);
		String trackId = (String) session.get(AppKeys.trackKey);
		String creditsId = (String) session.get(AppKeys.zoomKey);

		PageManager pageManager = (PageManager) context.findInstance(PageManager.class);
		// multiplePages is combined with tourId to decide three parts of the menu: the tour entry,
		// the tours list entry and the border after that list.
		boolean multiplePages = pageManager.hasMultiplePages();

		// This state is dereferenced only when tourId is set, so a session holding a tour id must
		// also hold a NumberStore, or the menu code below throws a NullPointerException.
		NumberStore poiNumberPageState = (NumberStore) session.get(AppAttributeKeys.FOI_LIST_KEY);

		// All three content fields share this one variable. A field is kept only when it is
		// non-null and non-empty, so an empty text behaves like a missing field and its block is
		// skipped.
		ContentItem textField = null;

		// Fields 1, 2 and 3 feed these three strings in that order. A null value means the
		// matching block is left out of the article.
		String parcours_auteur_nom = null;
		String parcours_description = null;
		String parcours_mode_emploi = null;

		// les commentaires associées au POI
		textField = poi.getContent(1);
		if (textField != null && textField.getText() != null && textField.getText().length() != 0)
		{
			parcours_auteur_nom = textField.getText();
		}
		textField = poi.getContent(2);
		if (textField != null && textField.getText() != null && textField.getText().length() != 0)
		{
			parcours_description = textField.getText();
		}
		textField = poi.getContent(3);
		if (textField != null && textField.getText() != null && textField.getText().length() != 0)
		{
			parcours_mode_emploi = textField.getText();
		}

		DiaporamaArchive flashArchive = null;
		List images_swiper = null;
		boolean hasDiapo = false;
		boolean hasFS = false;
		// Default pause value that is passed to the diaporama script. It stays at 3000 unless the
		// header slideshow has at least two images.
		int delai = 3000;

		// Only media field 1 whose file name is exactly "diaporama.swf" is loaded as a slideshow;
		// any other media leaves the page without a header. A load failure aborts the whole page
		// with ResourceException code 3 instead of rendering it without images.
		MediaItem media = poi.getMedia(1);
		if (media != null
				&& (media.getFileName() != null && media.getFileName().length() != 0 && media.getFileName().equals(
						"diaporama.swf")))
		{
			// The archive returned by findMovie is used without a null check, then filled from the
			// media's bytes. When decode returns false, the exception below is thrown.
			flashArchive = provider.findMovie(media.getFileName());
			if (flashArchive.decode(media.getData()))
			{
				images_swiper = buildTranslatedImageList(flashArchive, linkBuilder);
			}
			else
			{
				throw new ResourceException(3, "poi diaporama can't be decoded");
			}
		}

		// Example: a single image keeps delai at 3000, while two or more images take the pause
		// from getPauseTime on the decoded archive.
		if (images_swiper != null && images_swiper.size() > 1)
		{
			delai = getPauseTime(flashArchive);
		}

		// An archive that decodes but yields an empty list leaves hasDiapo false. In that case
		// neither the header nor the diaporama script is written.
		if (images_swiper != null && images_swiper.size() > 0)
		{
			hasDiapo = true;
		}

		DiaporamaArchive flashArchive_fs = null;
		List images_swiper_fs = null;

		// Media field 2 follows the same file name rule and feeds the fullscreen slideshow. Unlike
		// the header, hasFS becomes true as soon as decode succeeds, whatever the size of the
		// resulting list.
		media = poi.getMedia(2);
		if (media != null
				&& (media.getFileName() != null && media.getFileName().length() != 0 && media.getFileName().equals(
						"diaporama.swf")))
		{
			flashArchive_fs = provider.findMovie(media.getFileName());
			if (flashArchive_fs.decode(media.getData()))
			{
				images_swiper_fs = buildTranslatedImageList(flashArchive_fs, linkBuilder);
				hasFS = true;
			}
			else
			{
				throw new ResourceException(3, "poi diaporama fs can't be decoded");
			}
		}

		// The whole document is built in memory. Every ResourceException raised above happens
		// before any markup exists, so no partial page is ever returned from those paths.
		StringBuffer out = new StringBuffer();
		out.append("<!doctype html>\n");
		out.append("<html lang=\"fr\">\n");
		out.append("<head>\n");
		out.append("<meta charset=\"UTF-8\">\n");
		out.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		// Every stylesheet and script link in the head comes from the provider's builder, always
		// called with true as the second argument.
		out.append("<link type=\"text/css\" href=\"").append(
				viewBuilder.build("/css/briravio/reset.min.css", true)).append("\" rel=\"stylesheet\">\n");
		out.append("<link type=\"text/css\" href=\"").append(
				viewBuilder.build("/css/briravio/layout.min.css", true)).append("\" rel=\"stylesheet\">\n");
		out.append("<link type=\"text/css\" href=\"").append(
				viewBuilder.build("/css/theme/theme.min.css", true)).append("\" rel=\"stylesheet\">\n");

		// variables globales
		out.append("<script>").append(buildFlagsScript(hasDiapo, hasFS, false)).append("</script>\n");

		if (hasDiapo)
		{
			// Written only when the header list is non-empty, and it carries the pause chosen
			// above.
			out.append("<script>").append(buildDiaporamaScript(images_swiper, delai)).append("</script>");
		}
		if (hasFS)
		{
			// Globals for the fullscreen viewer. They are declared in their own block, placed
			// before the block built from images_swiper_fs.
			out.append("<script>\n");
			out.append("\t\tvar swiperFull;\n");
			out.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n");
			out.append("\t\tvar isFullLegendeDisplayed = true;\n");
			out.append("\t\tvar isFullLegendeToggleClicked = false;\n");
			out.append("\t\tvar isFullDiaporamaBeingDisplayed = false;\n");
			out.append("\t\tvar buttonLegendeText = \"Légende\";\n");
			out.append("\t</script>");
		}
		if (hasFS)
		{
			out.append("<script>").append(buildFullscreenScript(images_swiper_fs)).append("</script>");
		}

		// menu latéral
		out.append("<script>\n");
		// The lateral menu starts closed. This global is declared before any library script loads.
		out.append("\t\tvar lateral_menu_is_open = false;\n");
		out.append("\t</script>\n");

		// gestion taille police
		out.append("<script>");
		// Maps 'fontSize_M' and 'fontSize_L' to the matching fontManager call. Any other value,
		// including 'fontSize_XL' or an unknown class, falls through to the XL setter. The
		// argument is returned unchanged.
		out.append("function setBodyFontSize(fontSize)\t{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); } return fontSize; }");
		out.append("</script>\n");

		// lien vers les scripts
		out.append("<script type=\"text/javascript\" src=\"").append(
				viewBuilder.build("/js/briravio/jquery.min.js", true)).append("\"></script>\n");
		// Scripts without async run in document order. Each file can therefore use the ones loaded
		// before it, and all of them have run before the ready handler at the end of the page is
		// registered.
		out.append("<script type=\"text/javascript\" src=\"").append(
				viewBuilder.build("/js/briravio/jquery.nicescroll.min.js", true)).append("\"></script>\n");
		out.append("<script type=\"text/javascript\" src=\"").append(
				viewBuilder.build("/js/briravio/quo.min.js", true)).append("\"></script>\n");
		out.append("<script type=\"text/javascript\" src=\"").append(
				viewBuilder.build("/js/briravio/idangerous.swiper.min.js", true)).append("\"></script>\n");
		out.append("<script type=\"text/javascript\" src=\"").append(
				viewBuilder.build("/js/briravio/briravio.min.js", true)).append("\"></script>\n");
		out.append("</head>\n");

		// Example: with DisplaySettings present, its getBodyClass value is used as is. Without it,
		// the body class becomes 'fontSize_M pageAPropos'.
		String bodyFontClass = null;
		if (displaySettings != null)
		{
			bodyFontClass = displaySettings.getBodyClass();

		}
		else
		{
			bodyFontClass = "fontSize_M";
		}
		out.append("<body class=\"").append(bodyFontClass).append(" pageAPropos").append("\">\n");
		out.append("<div class=\"wrapper\">\n");
		out.append("<div class=\"main_content\">\n");
		out.append("<div class=\"body_background_wrapper\">\n");
		out.append("<div class=\"body_background\">\n");
		out.append("</div>\n");
		out.append("</div>\n");
		out.append("<div class=\"header_title\">").append(poi.getTitle()).append("</div>\n");

		// The header exists only when there is at least one slide. When it is present, the title
		// wrapper below also lacks the no_header modifier.
		if (hasDiapo)
		{
			out.append("<header>\n");
			if (hasDiapo)
			{
				out.append("<div class=\"header_wrapper\">\n");
				out.append("<div class=\"swiper-container\" style=\"");
				// A percentage bottom padding sizes the box relative to its width, which holds an
				// aspect ratio in CSS before the images load. The percentage comes from
				// getRatioPercent over the slide list.
				out.append("padding-bottom: " + getRatioPercent(images_swiper) + "%;");
				out.append("\">\n");
				out.append("<div class=\"swiper-wrapper\">\n");
				String text = null;

				// Each ImageItem becomes one slide. A legend block is added only for a non-empty
				// legendText, and the img source is the item's imageName as stored.
				for (Iterator it = images_swiper.listIterator(); it.hasNext();)
				{
					DiaporamaHelper.ImageItem image = (DiaporamaHelper.ImageItem) it
							.next();
					out.append("<div class=\"swiper-slide\">\n");
					text = image.legendText;
					if (text != null && text.length() != 0)
					{
						out.append("<div class=\"swiper-legende\">\n");
						out.append("<div class=\"swiper-legende-text\">\n");
						out.append("\t\t\t\t\t\t\t\t\t\t").append(text).append("\n");
						out.append("\t\t\t\t\t\t\t\t\t").append("</div>\n");
						out.append("</div>");
					}
					out.append("<img src=\"").append(image.imageName).append("\">");
					out.append("</div>\n");
				}
				out.append("</div>\n");
				out.append("</div> \n");
				out.append("<a class=\"swiper-loupe  icon-zoom-in\" href=\"javascript:openDiaporamaFullscreen();\">\n");
				out.append("</a>\n");
				out.append("<div class=\"swiper-pagination\">\n");
				out.append("<div class=\"clear\"></div>\n");
				out.append("</div>\n");
				out.append("</div>");
			}
			out.append("<div class=\"clear\"></div>\n");
			out.append("</header>");
		}
		out.append("<article>\n");
		// Example: with hasDiapo false, the class becomes 'page_title_wrapper
		// page_title_wrapper_no_header'.
		out.append("<div class=\"")
				.append("page_title_wrapper").append(hasDiapo ? "" : " page_title_wrapper_no_header")
				.append("\">\n");
		// The title and subtitle come from the context through inherited helpers. Each is written
		// only when its own check passes, independently of the other.
		if(hasStoredValue(context))
		{
			out.append("<div class=\"page_title_text\">").append(getLabel(context)).append("</div>");
		}
		if(hasCustomOption(context))
		{
			out.append("<div class=\"page_subtitle_text\">")
			.append(getAltLabel(context))
			.append("</div>");
		}
		out.append("<div class=\"clear\"></div>\n");
		out.append("</div>\n");

		// The author name gets its own wrapper, placed before and outside the description block.
		if (parcours_auteur_nom != null)
		{
			out.append("<div class=\"parcours_auteur_wrapper\">\n");
			out.append("<div class=\"parcours_auteur_nom\">").append(parcours_auteur_nom)
					.append("</div>\n");
			out.append("</div>");
		}

		// Up to three paragraphs are written, in this order: field 2 text, the POI description,
		// then field 3 text. A border appears only between two paragraphs that are both present.
		// Example: with field 2 absent and the other two present, the output is a paragraph, one
		// border, then a paragraph. With only fields 2 and 3 present, the first border test passes
		// through parcours_mode_emploi.
		out.append("<div class=\"description\">\n");
		if (parcours_description != null)
		{
			out.append("<p>").append(parcours_description).append("</p>");
		}
		if (parcours_description != null
				&& (poi.getDescription() != null || parcours_mode_emploi != null))
		{
			out.append("<div class=\"border\"></div>");
		}
		if (poi.getDescription() != null)
		{
			out.append("<p>").append(poi.getDescription()).append("</p>");
		}
		if (poi.getDescription() != null && parcours_mode_emploi != null)
		{
			out.append("<div class=\"border\"></div>");
		}
		if (parcours_mode_emploi != null)
		{
			out.append("<p>").append(parcours_mode_emploi).append("</p>");
		}
		out.append("</div>\n");
		// Credits block at the end of the article. The same powered-by markup is repeated at the
		// bottom of the lateral menu.
		out.append("<div class=\"credit_briravio\">\n");
		out.append("<div class=\"border\"></div>\n");
		out.append("<p>\n");
		out.append(
				Messages.get("menu.poweredByBriravio")).append("\n");
		out.append("<a class=\"logo_briravio\"");
		// getPoweredByUrl is called once for the test and once for the value. When it returns
		// null, the logo anchor is written without an href.
		if (getPoweredByUrl(session) != null)
		{
			out.append(" href=\"").append(getPoweredByUrl(session)).append("\"");
		}
		out.append(">\n");
		out.append("</a>\n");
		out.append("<br>\n");
		out.append(
				Messages.get("menu.poweredByBriravio2"))
				.append("\n");
		out.append("</p>\n");
		out.append("</div>\n");
		out.append("</article>\n");
		out.append("</div> \n");
		out.append("<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"javascript:displayLateralMenu();\">\n");
		out.append("</a>\n");
		out.append("<nav class=\"lateral_menu\">\n");
		out.append("<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">").append(
				Messages.get("menu.title")).append("</a>\n");
		out.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
		out.append("<div class=\"lateral_menu_content_wrapper\">\n");
		out.append("<a class=\"lateral_menu_item\" href=\"").append("javascript:jsGo.go('getWelcomePage')")
				.append("\">\n");
		out.append("<div class=\"lateral_menu_item_img\">\n");
		out.append("<span class=\"icon-home\"></span>\n");
		out.append("</div>\n");
		out.append("<div class=\"lateral_menu_item_text\">").append(
				Messages.get("menu.home")).append("</div>\n");
		out.append("</a>\n");
		out.append("<div class=\"lateral_menu_double_border\">\n");
		out.append("</div>\n");
		// The tour entry is hidden only when there is no tour and several pages exist. Example:
		// with tourId null and a single page, it links to the first id from
		// pageManager.getPages(). With tourId 't7', it links to getInfoFoi?id=t7. The single-page
		// case reads element 0, so getPages must not be empty there.
		if (!(tourId == null && multiplePages))
		{
			out.append("<a class=\"lateral_menu_item\" href=\"").append(
					"javascript:jsGo.go('getInfoFoi?id="
							+ ((tourId != null) ? tourId : pageManager.getPages()[0]) + "')").append("\">\n");
			out.append("<div class=\"lateral_menu_item_img\">\n");
			out.append("<span class=\"icon-location\"></span>\n");
			out.append("</div>\n");
			out.append("<div class=\"lateral_menu_item_text\">").append(
					Messages.get("menu.yourTour")).append("</div>\n");
			out.append("</a>");
		}
		// The separators and sub-items that follow repeat their own conditions, so each border
		// appears only next to the entry it separates.
		if (tourId != null)
		{
			out.append("<div class=\"lateral_menu_simple_border\">\n");
			out.append("</div>");
		}
		if (tourId != null)
		{
			out.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"").append(
					"javascript:jsGo.go('getRoutePOIs')").append("\">\n");
			out.append("<div class=\"lateral_menu_item_img\">\n");
			out.append("<span class=\"icon-th-list\"></span>\n");
			out.append("</div>\n");
			out.append("<div class=\"lateral_menu_item_text\">")
					.append(
							Messages.get("menu.steps"))
					.append("</div>\n");
			out.append("</a>");
		}
		// The border after the steps entry is written only when at least one more sub-item follows
		// it: the code entry, credits or stop tour.
		if (tourId != null
				&& (poiNumberPageState.hasKeysWithPrefix(tourId) || creditsId != null || hasStopRouteButton(session)))
		{
			out.append("<div class=\"lateral_menu_simple_border\">\n");
			out.append("</div>");
		}
		// hasKeysWithPrefix is evaluated twice against the same state, once for this entry and
		// once for the border after it, so the two always appear together.
		if (tourId != null && poiNumberPageState.hasKeysWithPrefix(tourId))
		{
			out.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"").append(
					"javascript:jsGo.go('getPoiNumber')").append("\">\n");
			out.append("<div class=\"lateral_menu_item_img\">\n");
			out.append("<span class=\"icon-input-text\"></span>\n");
			out.append("</div>\n");
			out.append("<div class=\"lateral_menu_item_text\">")
					.append(
							Messages.get("menu.enterCode"))
					.append("</div>\n");
			out.append("</a>");
		}
		if (tourId != null && poiNumberPageState.hasKeysWithPrefix(tourId))
		{
			out.append("<div class=\"lateral_menu_simple_border\">\n");
			out.append("</div>");
		}
		// Credits depends only on creditsId and not on tourId, so this entry can appear even when
		// the steps section is absent.
		if (creditsId != null)
		{
			out.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"").append(
					"javascript:jsGo.go('getInfoFoi?id=" + creditsId + "')").append("\">\n");
			out.append("<div class=\"lateral_menu_item_img\">\n");
			out.append("<span class=\"icon-info\"></span>\n");
			out.append("</div>\n");
			out.append("<div class=\"lateral_menu_item_text\">").append(
					Messages.get("menu.credits"))
					.append("</div>\n");
			out.append("</a>");
		}
		// The stop tour entry and the border before it both require a tour. The tour id is passed
		// to getAlertStopTour inside the link.
		if (tourId != null && hasStopRouteButton(session))
		{
			out.append("<div class=\"lateral_menu_simple_border\">\n");
			out.append("</div>");
		}
		if (tourId != null && hasStopRouteButton(session))
		{
			out.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"").append(
					"javascript:jsGo.go('getAlertStopTour?tourId=" + tourId + "')").append("\">\n");
			out.append("<div class=\"lateral_menu_item_img\">\n");
			out.append("<span class=\"icon-logout\"></span>\n");
			out.append("</div>\n");
			out.append("<div class=\"lateral_menu_item_text\">")
					.append(
							Messages.get("menu.stopTour"))
					.append("</div>\n");
			out.append("</a>");
		}
		out.append("<div class=\"lateral_menu_double_border\">\n");
		out.append("</div>\n");
		out.append("<a class=\"lateral_menu_item\" href=\"").append("javascript:jsGo.go('getMapIFoiList')")
				.append("\">\n");
		out.append("<div class=\"lateral_menu_item_img\">\n");
		out.append("<span class=\"icon-map\"></span>\n");
		out.append("</div>\n");
		out.append("<div class=\"lateral_menu_item_text\">").append(
				Messages.get("menu.map"))
				.append("</div>\n");
		out.append("</a>\n");
		out.append("<div class=\"lateral_menu_double_border\">\n");
		out.append("</div>\n");
		// The tours list and its border appear exactly when no tour is active and several pages
		// exist, which is the one case in which the tour entry above is hidden.
		if (multiplePages && tourId == null)
		{
			out.append("<a class=\"lateral_menu_item\" href=\"").append("javascript:jsGo.go('getRoutes')")
					.append("\">\n");
			out.append("<div class=\"lateral_menu_item_img\">\n");
			out.append("<span class=\"icon-list-current\"></span>\n");
			out.append("</div>\n");
			out.append("<div class=\"lateral_menu_item_text\">")
					.append(
							Messages.get("menu.theTours"))
					.append("</div>\n");
			out.append("</a>");
		}

		if (multiplePages && tourId == null)
		{
			out.append("<div class=\"lateral_menu_double_border\">\n");
			out.append("</div>");
		}

		if (trackId != null)
		{
			out.append("<a class=\"lateral_menu_item\" href=\"").append(
					"javascript:jsGo.go('getInfoFoi?id=" + trackId + "')").append("\">\n");
			out.append("<div class=\"lateral_menu_item_img\">\n");
			out.append("<span class=\"icon-copyright\"></span>\n");
			out.append("</div>\n");
			out.append("<div class=\"lateral_menu_item_text\">").append(
					Messages.get("menu.about")).append("</div>\n");
			out.append("</a>");
		}

		out.append("<div class=\"lateral_menu_double_border\">\n");
		out.append("</div>\n");
		// hasShare is evaluated twice, so the share entry and its trailing border always appear
		// together.
		if (hasShare(session))
		{
			out.append("<a class=\"lateral_menu_item\" href=\"").append("javascript:shareDialog.show()")
					.append("\">\n");
			out.append("<div class=\"lateral_menu_item_img\">\n");
			out.append("<span class=\"icon-share-android\"></span>\n");
			out.append("</div>\n");
			out.append("<div class=\"lateral_menu_item_text\">").append(
					Messages.get("menu.share")).append("</div>\n");
			out.append("</a>");
		}
		if (hasShare(session))
		{
			out.append("<div class=\"lateral_menu_double_border\">\n");
			out.append("</div>");
		}
		out.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
		out.append("<div class=\"lateral_menu_item_img\">\n");
		out.append("<span class=\"icon-fontsize\"></span>\n");
		out.append("</div>\n");
		out.append("<div class=\"lateral_menu_item_text\">\n");
		// Three font size links follow. Each one gets ' active' only when DisplaySettings exists
		// and its current size matches, which leaves two spaces before active, as in
		// 'lateral_menu_item_text_zoomM  active'.
		out
				.append("<a class=\"")
				.append("lateral_menu_item_text_zoomM ")
				.append(
						(displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.M) ? " active"
								: "").append("\" href=\"javascript:setCurrentBodyFontSize('M');\">\n");
		out.append("\t\t\t\t\t\t\tA\n");
		out.append("\t\t\t\t\t\t\t</a>\n");
		out
				.append("<a class=\"")
				.append("lateral_menu_item_text_zoomL ")
				.append(
						(displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.L) ? " active"
								: "").append("\" href=\"javascript:setCurrentBodyFontSize('L');\">\n");
		out.append("\t\t\t\t\t\t\tA\n");
		out.append("\t\t\t\t\t\t\t</a>\n");
		out
				.append("<a class=\"")
				.append("lateral_menu_item_text_zoomXL ")
				.append(
						(displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.XL) ? " active"
								: "").append("\" href=\"javascript:setCurrentBodyFontSize('XL');\">\n");
		out.append("\t\t\t\t\t\t\tA\n");
		out.append("\t\t\t\t\t\t\t</a>\n");
		out.append("<div class=\"clear\"></div>\n");
		out.append("</div>\n");
		out.append("</div>\n");
		out.append("<div class=\"lateral_menu_double_border\">\n");
		out.append("</div>\n");
		out.append("<a class=\"lateral_menu_item\" href=\"").append("javascript:app.displayExitDialog()")
				.append("\">\n");
		out.append("<div class=\"lateral_menu_item_img\">\n");
		out.append("<span class=\"icon-power\"></span>\n");
		out.append("</div>\n");
		out.append("<div class=\"lateral_menu_item_text\">")
				.append(
						Messages.get("menu.quit"))
				.append("</div>\n");
		out.append("</a>\n");
		out.append("<div class=\"lateral_menu_briravio\">\n");
		out.append(
				Messages.get("menu.poweredByBriravio")).append("\n");
		// Same powered-by logic as in the article credits, with the href again depending on
		// getPoweredByUrl not being null.
		out.append("<a class=\"logo_briravio\"");
		if (getPoweredByUrl(session) != null)
		{
			out.append(" href=\"").append(getPoweredByUrl(session)).append("\"");
		}
		out.append(">\n");
		out.append("</a>\n");
		out.append("<br>\n");
		out.append(
				Messages.get("menu.poweredByBriravio2"))
				.append("\n");
		out.append("</div>\n");
		out.append("</div>\n");
		out.append("</div>\n");
		out.append("</nav>\n");
		out.append("<div class=\"lateral_menu_mask  display_none\">\n");
		out.append("</div>\n");
		// The bottom nav's class comes from mainMenuClass. Only the first item is a link, to
		// goBack, and the other three are empty anchors.
		out.append("<nav class=\"").append(mainMenuClass(session)).append("\">\n");

		out.append("<a class=\"main_menu_item  main_menu_item_1\" href=\"").append(
				"javascript:jsGo.go('goBack')").append("\">\n");
		out.append("<span><i class=\"icon-left-open\"></i></span>\n");
		out.append("</a>\n");
		out.append("<a class=\"main_menu_item  main_menu_item_2\">\n");
		out.append("<span></span>\n");
		out.append("</a>\n");
		out.append("<a class=\"main_menu_item  main_menu_item_3\">\n");
		out.append("<span></span>\n");
		out.append("</a>\n");
		out.append("<a class=\"main_menu_item  main_menu_item_4\">\n");
		out.append("<span></span>\n");
		out.append("</a>\n");
		out.append("<div class=\"clear\"></div>\n");
		out.append("</nav> \n");
		// images_swiper_fs is used only by the fullscreen script in the head. This container is
		// written with an empty slide wrapper.
		if (hasFS)
		{
			out.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
			out.append("<div class=\"swiper-wrapper\"></div>\n");
			out.append("<div class=\"swiper-pagination\"></div>\n");
			out.append("<a class=\"swiper-loupe  icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen();\">\n");
			out.append("</a>\n");
			out.append("</div>");
		}
		out.append("</div>\n");
		// The ready handler initialises the thumbnail slideshow only when the global hasDiapo is
		// true, then binds the menu and hover handlers. It creates one loader per img source, and
		// setCreditsPosition runs once every loader resolves through the jQuery $.when call. With
		// no images at all, $.when receives no arguments and resolves at once.
		out.append("<script>\n");
		out.append("\t\t$(document).ready(function(){\n");
		out.append("\t\t\tpreventGhostClick(500);\n");
		out.append("\t\t\tif(hasDiapo) {\t\t\t\n");
		out.append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n");
		out.append("\t\t\t}\n");
		out.append("\t\t\tbindLateralMenuMaskTouch();\n");
		out.append("\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n");
		out.append("\t\t\tbindLateralMenuItemHover();\n");
		out.append("\t\t\tbindMainMenuHover();\n");
		out.append("\t\t\tbindLoupeHover();\n");
		out.append("\t\t\tbindButtonShareHover();\n");
		out.append("\t\t\tvar img_loaders = [];\n");
		out.append("\t\t\tvar img_collection = $('img');\n");
		out.append("\t\t\tfor (i = 0; i < img_collection.length; i++)\n");
		out.append("\t\t\t{\n");
		out.append("\t\t\t\timg_loaders.push(loadSprite(img_collection[i].src));\n");
		out.append("\t\t\t}\n");
		out.append("\t\t\t$.when.apply(null, img_loaders).done(function() {\n");
		out.append("\t\t\t\tsetCreditsPosition();\n");
		out.append("\t\t\t});\n");
		out.append("\t\t});\n");
		out.append("\t</script>\n");
		out.append("</body>\n");
		out.append("</html>\n");

		// The finished markup is paired with the original request object. Nothing is cached here,
		// so each call rebuilds the whole page.
		NamedItem page = new NamedItem(out.toString(), obj);
		return page;
	}

}
