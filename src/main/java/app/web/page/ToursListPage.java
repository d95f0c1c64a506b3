/*
 * Renders the complete HTML tours-list page for a request as one string built in a StringBuffer
 * and returned as a NamedItem. createComponent first pulls its collaborators (session, resource
 * provider, URL builders, display settings, page manager) out of the ObjectList passed as the tag.
 * It then reads the session keys that decide which lateral-menu entries appear. Media slot 1 of
 * the request's PoiItem, when it is a diaporama archive, feeds the header slideshow, and slot 2
 * feeds the fullscreen view; the list rows come from buildItems. The output is written in order:
 * head, header, list, lateral menu, bottom bar, then a ready script that starts the client-side
 * behaviour.
 */
package app.web.page;

import app.init.AppKeys;
import app.poi.PoiKeys;
import app.poinumber.NumberStore;
import app.resources.ItemFactory;
import app.resources.ObjectList;
import app.resources.Component;
import app.resources.NamedItem;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.eldenor.PageManager;
import c.a.font.DisplaySettings;
import c.a.font.DisplaySettings.FontSize;
import app.attributes.AppAttributeKeys;
import app.core.Session;
import app.model.PageRequest;
import app.model.movie.DiaporamaArchive;
import app.core.engine.tour.item.MediaItem;
import app.core.server.item.poi.PoiItem;
import app.core.server.url.UrlBuilder;
import app.text.Messages;
import app.core.util.route.request.RouteRequest;

import java.util.Iterator;
import java.util.List;

/**
 * List of Tours
 * 
 */
public class ToursListPage extends DiaporamaListPage {

	/**
	 * Returns a fixed set of CSS classes for the bottom navigation bar, which is written into that
	 * nav's class attribute near the end of createComponent. The session argument is not
	 * consulted, and final keeps subclasses from changing it.
	 */
	public final String getMainMenuClass(Session session) {
		return "main_menu  main_menu_1 main_menu_3";
	}

	/**
	 * Create the Web Page Component
	 */
	@Override
	public Component createComponent(PageRequest webPg, ItemFactory.Tag attrib) throws ResourceException {
		// The tag must be an ObjectList, because every collaborator below is looked up from it by
		// class; any other tag type fails here with a ClassCastException.
		ObjectList list = (ObjectList)attrib;
		Session session = (Session)list.findInstance(Session.class);
		String title = null;
		String descr = "";
		PoiItem foi = null;
		ItemWrapper wrapper = null;
		// Two request shapes are accepted. An ItemWrapper already carries the title, description
		// and PoiItem; a bare PoiItem is wrapped here with a RouteRequest built from its id, its
		// text at index 1 and the session's tour context. Either way buildItems below receives a
		// wrapper. Any other request leaves wrapper and foi null, descr empty and title null.
		if (webPg instanceof ItemWrapper) {
			wrapper = (ItemWrapper)webPg;
			title = wrapper.getPath();
			descr = wrapper.getName();
			foi = wrapper.getPage();
		} else if (webPg instanceof PoiItem) {
			foi = (PoiItem)webPg;
			wrapper = new ItemWrapper(foi, new RouteRequest(foi.getId(), foi.getTextAt(1), session.getTourContext()));
			title = foi.getTitle();
			descr = foi.getDescription();
		}

		// cfgUrlBldr builds the stylesheet and script links, while urlBuilder is handed to
		// buildTranslatedImageList for the slideshow images.
		ResourceProvider provider = (ResourceProvider)list.findInstance(ResourceProvider.class);
		UrlBuilder cfgUrlBldr = provider.getConfiguration();
		UrlBuilder urlBuilder = (UrlBuilder)list.findInstance(UrlBuilder.class);
		
		DisplaySettings settings = (DisplaySettings)list.findInstance(DisplaySettings.class);

		// These session values are read once and decide the lateral menu: searchId shows the
		// tour-specific entries, zoomerId the credits entry and trackId the about entry.
		String searchId = (String)session.get(PoiKeys.searchKey);
		String trackId = (String)session.get(AppKeys.trackKey);
		String zoomerId = (String)session.get(AppKeys.zoomKey);
		
		PageManager pgMgr = (PageManager)list.findInstance(PageManager.class);
		// hasMultiplePages, together with searchId, chooses between the 'your tour' entry and the
		// tours-list entry in the lateral menu.
		boolean hasMultiplePages = pgMgr.hasMultiplePages();
		NumberStore numStore = (NumberStore)session.get(AppAttributeKeys.FOI_LIST_KEY);

		// Media slot 1 supplies the header slideshow. It is decoded only when its file name is
		// exactly diaporama.swf, and a failed decode throws, so no page is produced.
		MediaItem media = (foi != null) ? foi.getMedia(1) : null;
		
		DiaporamaArchive archive = null;
		List<ImageItem> images = null;
		if (media != null && media.getFileName() != null && media.getFileName().length() != 0 && media.getFileName().equals("diaporama.swf")) {
			archive = provider.findMovie(media.getFileName());
			if (!archive.decode(media.getData())) 
				throw new ResourceException(3, "poi diaporama can't be decoded");
			images = buildTranslatedImageList(archive, urlBuilder);
		}

		// With two or more images the slide delay comes from the archive through getPauseTime;
		// with zero or one image, or no archive, it is 3000. For example, a single image gives
		// diaporama true and delay 3000.
		int delay = ((images != null) && (images.size() > 1)) ? getPauseTime(archive) : 3000;
		boolean diaporama = ((images != null) && (images.size() > 0));

		// Slot 2 is checked the same way for the fullscreen zoomer. zoomer becomes true whenever
		// that archive decodes, even if its image list is empty, whereas diaporama needs at least
		// one image.
		media = (foi != null) ? foi.getMedia(2) : null;
		DiaporamaArchive zoomerArchive = null;
		List<ImageItem> zoomerImages = null;
		boolean zoomer = false;
		if (media != null && media.getFileName() != null && media.getFileName().length() != 0 && media.getFileName().equals("diaporama.swf")) {
			zoomerArchive = provider.findMovie(media.getFileName());
			if (!zoomerArchive.decode(media.getData())) 
				throw new ResourceException(3, "poi diaporama fs can't be decoded");
			zoomerImages = buildTranslatedImageList(zoomerArchive, urlBuilder);
			zoomer = true;
		}
		
		StringBuffer buf = new StringBuffer();

		// Built before the head, because the title fallback below needs the item count and the
		// scroll script in the head needs the items.
		List<ListItem> items = buildItems(wrapper, list);
		
		// Reached when the request was neither type or the wrapper path is null. With 4 items the
		// title becomes "4&nbsp;" followed by the localized label. It is appended raw, so the
		// entity renders as a non-breaking space.
		if (title == null)
			title = items.size() + "&nbsp;" + Messages.get("RoutesListServlet.title");

		// Every stylesheet and library link below is built by cfgUrlBldr with the same true second
		// argument.
		buf.append("<!doctype html>\n"); 
		buf.append("<html lang=\"fr\">\n");
		buf.append("<head>\n");
		buf.append("<meta charset=\"UTF-8\">\n");
		buf.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		buf.append("<link type=\"text/css\" href=\"");
		buf.append(cfgUrlBldr.build("/css/briravio/reset.min.css", true));
		buf.append("\" rel=\"stylesheet\">\n");
		buf.append("<link type=\"text/css\" href=\"");
		buf.append(cfgUrlBldr.build("/css/briravio/layout.min.css", true));
		buf.append("\" rel=\"stylesheet\">\n");
		buf.append("<link type=\"text/css\" href=\"");
		buf.append(cfgUrlBldr.build("/css/theme/theme.min.css", true));
		buf.append("\" rel=\"stylesheet\">\n");
		
		// The diaporama and zoomer flags are passed to the generated flags script; the third
		// argument is always false on this page.
		buf.append("<script>");
		buf.append(this.buildFlagsScript(diaporama, zoomer, false));
		buf.append("</script>\n");
		
		if(diaporama) {
			buf.append("<script>");
				buf.append(this.buildDiaporamaScript(images, delay));
				buf.append("</script>");
		}
		
		// These fullscreen globals sit in an earlier script element, so they already exist when
		// the script from buildFullscreenScript is parsed and run.
		if(zoomer){
			buf.append("<script>\n" +
					"\t\tvar swiperFull;\n" +
					"\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n" +
					"\t\tvar isFullLegendeDisplayed = true;\n" +
					"\t\tvar isFullLegendeToggleClicked = false;\n" +
					"\t\tvar isFullDiaporamaBeingDisplayed = false;\n" +
					"\t\tvar buttonLegendeText = \"L\u00e9gende\";\n"+
					"\t</script>");
		}
		
		if(zoomer){
			buf.append("<script>");
				buf.append(this.buildFullscreenScript(zoomerImages));
				buf.append("</script>");
		}
		

		buf.append("<script>\n" +
				"\t\tvar lateral_menu_is_open = false;\n" +
				"\t</script>\n");
		
		// setBodyFontSize maps 'fontSize_M' and 'fontSize_L' to their setters and sends any other
		// value, including unknown ones, to the XL setter, then returns the argument unchanged.
		// fontManager is only resolved when the function is called.
		buf.append("<script>");
		buf.append("function setBodyFontSize(fontSize)"
				+ "\t{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } "
				+ "else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } "
				+ "else { fontManager.setFontSizeXL(); } "
				+ "return fontSize; }");
		buf.append("</script>\n");
		buf.append("<script>");
		buf.append(this.buildScrollScript(items, list));
		buf.append("</script>\n");
		// The library scripts load after the inline scripts but still inside the head. That way $
		// exists by the time the ready script at the end of the body runs.
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(cfgUrlBldr.build("/js/briravio/jquery.min.js", true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(cfgUrlBldr.build("/js/briravio/jquery.nicescroll.min.js", true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(cfgUrlBldr.build("/js/briravio/quo.min.js", true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(cfgUrlBldr.build("/js/briravio/idangerous.swiper.min.js", true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(cfgUrlBldr.build("/js/briravio/briravio.min.js", true));
		buf.append("\"></script>\n");		
		buf.append("</head>\n");
		// Without display settings the body class falls back to fontSize_M. Otherwise the
		// settings' body class replaces that value, and pageListeParcours is always appended.
		buf.append("<body class=\"" + (settings != null ? settings.getBodyClass() : "fontSize_M" ) + " pageListeParcours\">\n");
		buf.append("<div class=\"wrapper\">\n");
		buf.append("<div class=\"main_content\">\n");
		buf.append("<div class=\"body_background_wrapper\">\n");
		buf.append("<div class=\"body_background\">\n");
		buf.append("</div>\n");
		buf.append("</div>\n");
		buf.append("<div id=\"top_wrapper\" class=\"top_content_wrapper\">\n");
		// The description is inserted as markup as it stands. An empty description, the default
		// when the request was of neither type, leaves the top wrapper empty.
		if (descr.length() != 0) {
			buf.append("<div class=\"description\">");
			buf.append(descr);
			buf.append("</div>");
		}
		buf.append("</div>\n");

		// The header is written only when there is at least one slide.
		if (diaporama) {
			buf.append("<header>\n");
			if (diaporama) {
				buf.append("<div class=\"header_wrapper\">\n");
				buf.append("<div class=\"swiper-container\" style=\"");
				// The container's bottom padding is a percentage of its width taken from
				// getRatioPercent(images), which sets the container's height in proportion to its
				// width.
				buf.append("padding-bottom: " + getRatioPercent(images) + "%;");
				buf.append("\">\n");
				buf.append("<div class=\"swiper-wrapper\">\n");
				for (Iterator<ImageItem> iterator = images.listIterator(); iterator.hasNext();) {
					ImageItem image = iterator.next();
	                buf.append("<div class=\"swiper-slide\">\n");
	                // A slide gets a legend block only when its legend text is non-empty. The
	                // image name is written as the img source as it stands.
	                String legend = image.legendText;
					if (legend != null && legend.length() != 0) {
						buf.append("<div class=\"swiper-legende\">\n");
						buf.append("<div class=\"swiper-legende-text\">");
						buf.append(image.legendText);
						buf.append("</div>\n");
						buf.append("</div>");
					}
	                buf.append("<img src=\"");
	                buf.append(image.imageName);
	                buf.append("\">");
	                buf.append("</div>\n");
	            }
				buf.append("</div>\n");
				buf.append("</div> \n");
				buf.append("<a class=\"swiper-loupe  icon-zoom-in\" href=\"javascript:openDiaporamaFullscreen();\">\n");
				buf.append("</a>\n");
				buf.append("<div class=\"swiper-pagination\">\n");
				buf.append("<div class=\"clear\"></div>\n");
				buf.append("</div>\n");
				buf.append("</div>");
			}
			buf.append("<div class=\"clear\"></div>\n");
			buf.append("</header>");
		}

		buf.append("<div class=\"header_title\">");
		buf.append(title);
		buf.append("</div>\n");
		buf.append("<article>\n");
		buf.append("<ul class=\"liste_parcours\">\n");
	 
		// A null or empty item list still produces the empty ul, so the surrounding layout stays
		// intact.
		if (items != null && items.size() != 0) {
			// idx starts at -1 and is incremented before use, so the rows get the ids
			// liste_item_0, liste_item_1 and so on.
			int idx = -1;
			for (Iterator<ListItem> iterator = items.listIterator(); iterator.hasNext();) {
				ListItem page = iterator.next();
				idx++;

				buf.append("<li id=\"");
				buf.append("liste_item_" + idx);
				buf.append("\"");
				// A selected row gets the parcours_en_cours class here, plus a current-tour badge
				// over its image further down.
				if (page.selected) {
					buf.append(" class=\"");
					buf.append("parcours_en_cours");
					buf.append("\"");
				}
				buf.append(">\n");
				buf.append("<a href=\""); 
				// Navigation goes through jsGo.go, with the row URL placed between single quotes
				// inside the href.
				buf.append("javascript:jsGo.go('" + page.url + "')");
				buf.append("\">\n");
				if (page.title != null) {
					buf.append("<div class=\"liste_parcours_title\">");
					buf.append(page.title);
					buf.append("</div>");
				}
				buf.append("<div class=\"liste_parcours_info\">\n");
				buf.append("<div class=\"liste_parcours_img_wrapper\">\n");
				buf.append("<div class=\"liste_parcours_img\" style=\"");
				buf.append("background-image: url(" + page.imageUrl + ")");
				buf.append("\">\n");
					if (page.selected) {
						buf.append("<div class=\"liste_parcours_img_parcours_en_cours\">\n");
						buf.append("<span>");
						buf.append(Messages.get("tour.current"));
						buf.append("</span>\n");
						buf.append("</div>");
					}
				buf.append("</div>\n");
				buf.append("</div>\n");
				buf.append("<div class=\"liste_parcours_detail\">\n");
				    buf.append("<div class=\"liste_parcours_detail_ligne\">\n");
					// The first detail line joins duration, distance and step count with ' - '
					// only between values that are present. For example, a null duration, a
					// distance of '5 km' and steps of '8' give '5 km - 8'. When all three are null
					// the line div is still written, empty.
					if (page.duration != null) {
						buf.append("<span class=\"liste_parcours_duree\">");
						buf.append(page.duration);
						buf.append("</span>");
					}
					if (page.duration != null && page.distanceLabel != null)
						buf.append(" - ");
					if (page.distanceLabel != null) {
						buf.append("<span class=\"liste_parcours_distance\">");
						buf.append(page.distanceLabel);
						buf.append("</span>");
					}
					if ((page.duration != null || page.distanceLabel != null) && page.stepsNumber != null)
						buf.append(" - ");
					if (page.stepsNumber != null) {
						buf.append("<span class=\"liste_parcours_nombre_etapes\">");
						buf.append(page.stepsNumber);
						buf.append("</span>");
					}
				buf.append("</div>\n");
				// The second line is written only when travel mode or difficulty exists, with the
				// separator only when both do. Departure gets a line of its own when present.
				if(page.travelMode != null || page.difficulty != null) {
					buf.append("<div class=\"liste_parcours_detail_ligne\">\n");
					if (page.travelMode != null) {
						buf.append("<span class=\"liste_parcours_mode\">");
						buf.append(page.travelMode);
						buf.append("</span>");
					}
					if (page.travelMode != null && page.difficulty != null)
						buf.append(" - ");
					if (page.difficulty != null) {
						buf.append("<span class=\"liste_parcours_difficulte\">");
						buf.append(page.difficulty);
						buf.append("</span>");
					}
					buf.append("</div>");
				}
				if (page.departure != null) {
					buf.append("<div class=\"liste_parcours_detail_ligne\">\n");
					buf.append("<span class=\"liste_parcours_depart\">");
					buf.append(page.departure);
					buf.append("</span>\n");
					buf.append("</div>");
				}
				buf.append("</div>\n");
				buf.append("<div class=\"liste_parcours_fleche\">\n");
				buf.append("<span class=\"icon-right-open\"></span>\n");
				buf.append("</div>\n");
				buf.append("</div>\n");
				buf.append("</a>\n");
				buf.append("</li>\n");
			}
		}
		
		buf.append("</ul>\n");
		buf.append("</article>\n");
		buf.append("</div> \n"); 
		// The floating button and the menu's own title both call displayLateralMenu to open or
		// close the lateral menu.
		buf.append("<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"javascript:displayLateralMenu();\">\n");
		buf.append("</a>\n");
		buf.append("<nav class=\"lateral_menu\">\n");
		buf.append("<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">");
		buf.append(Messages.get("menu.title"));
		buf.append("</a>\n"); 
		buf.append("<div class=\"lateral_menu_scroller_wrapper\">\n"); 
		buf.append("<div class=\"lateral_menu_content_wrapper\">\n");

		// The home entry and the map entry further down are written unconditionally.
		if (true) {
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
		}
		
		// The 'your tour' entry appears for an active search or when there is a single page. Its
		// id is searchId when set and otherwise the first element of pgMgr.getPages(), so with no
		// search and one page the link targets that page.
		if (searchId != null || !hasMultiplePages) {
			buf.append("<a class=\"lateral_menu_item\" href=\"");
			buf.append("javascript:jsGo.go('getInfoFoi?id="+ (searchId != null ? searchId : pgMgr.getPages()[0]) +"')");
			buf.append("\">\n");
			buf.append("<div class=\"lateral_menu_item_img\">\n"); 
			buf.append("<span class=\"icon-location\"></span>\n"); 
			buf.append("</div>\n"); 
			buf.append("<div class=\"lateral_menu_item_text\">");
			buf.append(Messages.get("menu.yourTour"));
			buf.append("</div>\n"); 
			buf.append("</a>");
		}
		
		// The border div is opened and closed by two consecutive blocks with the same condition,
		// so the tags pair up.
		if (searchId != null)
			buf.append("<div class=\"lateral_menu_simple_border\">\n"); 
		if (searchId != null) {
			buf.append("</div>");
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

		// One separator precedes the sub-entries when a search is active and at least one of the
		// code, credits or stop entries will follow. For example, a set searchId with no number
		// keys, no zoomerId and no stop button gives no separator. numStore is dereferenced only
		// after searchId is known to be non-null.
		if (searchId != null && (numStore.hasKeysWithPrefix(searchId) 
				|| zoomerId != null || hasStopRouteButton(session))) {
			buf.append("<div class=\"lateral_menu_simple_border\">\n"); 
			buf.append("</div>");
		}
		if (searchId != null && numStore.hasKeysWithPrefix(searchId)) {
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

		if (searchId != null && numStore.hasKeysWithPrefix(searchId)) {
			buf.append("<div class=\"lateral_menu_simple_border\">\n"); 
			buf.append("</div>");
		}

		// Credits appears whenever zoomerId is set, even with no active search; it is then styled
		// as a sub-item with no separator before it.
		if (zoomerId != null) {
			buf.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			buf.append("javascript:jsGo.go('getInfoFoi?id="+ zoomerId +"')");
			buf.append("\">\n");
			buf.append("<div class=\"lateral_menu_item_img\">\n"); 
			buf.append("<span class=\"icon-info\"></span>\n"); 
			buf.append("</div>\n"); 
			buf.append("<div class=\"lateral_menu_item_text\">");
			buf.append(Messages.get("menu.credits"));
			buf.append("</div>\n"); 
			buf.append("</a>");
		}
		
		// Both the separator and the stop entry need an active search and hasStopRouteButton; the
		// entry passes searchId as tourId.
		if (searchId != null && hasStopRouteButton(session)) {
			buf.append("<div class=\"lateral_menu_simple_border\">\n"); 
			buf.append("</div>");
		}
		
		if (searchId != null && hasStopRouteButton(session)) {
			buf.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			buf.append("javascript:jsGo.go('getAlertStopTour?tourId="+ searchId +"')");
			buf.append("\">\n");
			buf.append("<div class=\"lateral_menu_item_img\">\n"); 
			buf.append("<span class=\"icon-logout\"></span>\n"); 
			buf.append("</div>\n"); 
			buf.append("<div class=\"lateral_menu_item_text\">");
			buf.append(Messages.get("menu.stopTour"));
			buf.append("</div>\n"); 
			buf.append("</a>");
		}

		if (true) {
			buf.append("<div class=\"lateral_menu_double_border\">\n");
			buf.append("</div>\n"); 
			
			buf.append("<a class=\"lateral_menu_item\" href=\"");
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
		}
		
		// The tours-list entry is the counterpart of 'your tour': it appears only with several
		// pages and no active search, followed by its double border.
		if (hasMultiplePages && searchId == null) {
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
		
		if (hasMultiplePages && searchId == null)
			buf.append("<div class=\"lateral_menu_double_border\">\n");
		if (hasMultiplePages && searchId == null) {
			buf.append("</div>");
		}

		// The about entry links to the info page for trackId and appears whenever that key is set.
		if (trackId != null) {
			buf.append("<a class=\"lateral_menu_item\" href=\"");
			buf.append("javascript:jsGo.go('getInfoFoi?id="+ trackId +"')");
			buf.append("\">\n");
			buf.append("<div class=\"lateral_menu_item_img\">\n"); 
			buf.append("<span class=\"icon-copyright\"></span>\n"); 
			buf.append("</div>\n"); 
			buf.append("<div class=\"lateral_menu_item_text\">");
			buf.append(Messages.get("menu.about"));
			buf.append("</div>\n"); 
			buf.append("</a>");		
		}
		
		if (true) {
			buf.append("<div class=\"lateral_menu_double_border\">\n");
			buf.append("</div>\n"); 
		}
		// hasShare is called twice with the same session, once for the entry and once for its
		// trailing border.
		if (hasShare(session)) {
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
		if (hasShare(session)) {
			buf.append("<div class=\"lateral_menu_double_border\">\n");
			buf.append("</div>"); 
		}

		// In the font-size picker, the link matching settings.getFontSize() gets the active class.
		// When settings is null none is active, even though the body class fell back to
		// fontSize_M. The extra space before active is harmless, since classes are separated by
		// whitespace.
		buf.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n"); 
		buf.append("<div class=\"lateral_menu_item_img\">\n"); 
		buf.append("<span class=\"icon-fontsize\"></span>\n"); 
		buf.append("</div>\n"); 
		buf.append("<div class=\"lateral_menu_item_text\">\n"); 
		buf.append("<a class=\"");
		buf.append("lateral_menu_item_text_zoomM " + (settings != null && settings.getFontSize() == FontSize.M ? " active" : ""));
		buf.append("\" href=\"javascript:setCurrentBodyFontSize('M');\">\n");
		buf.append("\t\t\t\t\t\t\tA\n"); 
		buf.append("\t\t\t\t\t\t\t</a>\n"); 
		buf.append("<a class=\"");
		buf.append("lateral_menu_item_text_zoomL " + (settings != null && settings.getFontSize() == FontSize.L ? " active" : ""));
		buf.append("\" href=\"javascript:setCurrentBodyFontSize('L');\">\n");
		buf.append("\t\t\t\t\t\t\tA\n"); 
		buf.append("\t\t\t\t\t\t\t</a>\n"); 
		buf.append("<a class=\"");
		buf.append("lateral_menu_item_text_zoomXL " + (settings != null && settings.getFontSize() == FontSize.XL ? " active" : ""));
		buf.append("\" href=\"javascript:setCurrentBodyFontSize('XL');\">\n");
		buf.append("\t\t\t\t\t\t\tA\n"); 
		buf.append("\t\t\t\t\t\t\t</a>\n"); 
		buf.append("<div class=\"clear\"></div>\n"); 
		buf.append("</div>\n"); 
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_double_border\">\n");
		buf.append("</div>\n"); 
		buf.append("<a class=\"lateral_menu_item\" href=\"");
		buf.append("javascript:app.displayExitDialog()");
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
		// getPoweredByUrl is called twice. When it returns null the logo anchor is written without
		// an href.
		if (getPoweredByUrl(session) != null) {
			buf.append(" href=\"");
			buf.append(getPoweredByUrl(session));
			buf.append("\"");			
		}
		buf.append(">\n"); 
		buf.append("</a>\n"); 
		buf.append("<br>\n"); 
		buf.append(Messages.get("menu.poweredByBriravio2"));
		buf.append("\n"); 
		buf.append("</div>\n"); 
		buf.append("</div>\n"); 
		buf.append("</div>\n"); 
		buf.append("</nav>\n"); 
		buf.append("<div class=\"lateral_menu_mask  display_none\">\n"); 
		buf.append("</div>\n"); 
		// In the bottom bar, item 1 goes back and items 2 and 4 are empty. Item 3 becomes a map
		// link with a label only when hasShowOnMap is true; otherwise it is an empty anchor with
		// an empty span.
		buf.append("<nav class=\"");
		buf.append(getMainMenuClass(session));
		buf.append("\">\n"); 
		buf.append("<a class=\"main_menu_item  main_menu_item_1\" href=\"");
		buf.append("javascript:jsGo.go('goBack')");
		buf.append("\">\n"); 
		buf.append("<span><i class=\"icon-left-open\"></i></span>\n");
		buf.append("</a>\n"); 
		buf.append("<a class=\"main_menu_item  main_menu_item_2");
		buf.append("\"");
		buf.append(">\n"); 
		buf.append("<span></span>\n"); 
		buf.append("</a>\n"); 
		buf.append("<a class=\"main_menu_item  main_menu_item_3");
		buf.append("\"");
		if (hasShowOnMap(session)) {
			buf.append(" href=\"");
			buf.append("javascript:jsGo.go('getMapIFoiList')");
			buf.append("\"");			
		}
		buf.append(">\n"); 
		buf.append("<span>");
		buf.append((hasShowOnMap(session) ? Messages.get("bottomBar.map") : ""));
		buf.append("</span>\n"); 
		buf.append("</a>\n");
		buf.append("<a class=\"main_menu_item  main_menu_item_4\">\n"); 
		buf.append("<span></span>\n"); 
		buf.append("</a>\n"); 
		buf.append("<div class=\"clear\"></div>\n"); 
		buf.append("</nav> \n"); 
		buf.append("</div>\n");
		// Runs once the DOM is ready, using the jQuery loaded in the head, so the body markup
		// exists before anything is bound. It reads hasDiapo, diapoDelai, hasFS,
		// hasElementToScrollTo and elementIdToScrollTo, which this method's literal script text
		// never declares; they are left to the scripts generated in the head.
		buf.append("<script>\n" + 
				"\t\t$(document).ready(function(){\n" + 
				"\t\t\tpreventGhostClick(500);\n" + 
				"\t\t\tif(hasDiapo) {\t\t\t\n" + 
				"\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n" + 
				"\t\t\t}\n" + 
				"\t\t\tbindLateralMenuMaskTouch();\n" + 
				"\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n" + 
				"\t\t\tif (hasElementToScrollTo) {\n" + 
				"\t\t\t\tscrollToElement(elementIdToScrollTo);\n" + 
				"\t\t\t}\n" + 
				"\t\t\tbindLateralMenuItemHover();\n" + 
				"\t\t\tbindMainMenuHover();\n" + 
				"\t\t\tbindListeParcoursHover();\n" + 
				"\t\t});\n" + 
				"\t</script>\n");
		buf.append("</body>\n");
		buf.append("</html>\n");
		
		// The finished markup is returned paired with the original request object, not with the
		// wrapper built above.
		return new NamedItem(buf.toString(), webPg);
	}

}
