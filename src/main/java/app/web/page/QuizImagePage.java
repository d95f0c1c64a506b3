/*
 * Renders a quiz question as a complete HTML page in which each answer is an image slide, followed
 * by a lateral menu and a bottom navigation bar whose entries depend on the user's session.
 * createComponent pulls every collaborator it needs out of the dependency list passed as the tag.
 * It reads the current search, track and zoom ids from the session and appends all markup in one
 * pass to a single buffer. The answer rows come from the inherited buildAnswerChoices, and
 * mainMenuClass supplies the bottom bar's class list. The finished markup is returned wrapped in a
 * NamedItem together with the original request.
 */
package app.web.page;

import app.tracking.Tracker;
import app.attributes.AppAttributeKeys;
import app.core.Session;
import app.model.PageRequest;
import app.core.server.item.poi.PoiItem;
import app.core.server.url.UrlBuilder;
import c.a.font.DisplaySettings;
import app.init.AppKeys;
import app.poi.PoiKeys;
import app.poinumber.NumberStore;
import app.resources.Component;
import app.resources.ItemFactory;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.text.Messages;
import app.eldenor.PageManager;
import java.util.Map;

/**
 * Declares no fields of its own; every input reaches it through createComponent's arguments and
 * the session found among them.
 */
public class QuizImagePage extends QuizAnswerBase {
	
	public QuizImagePage() {
		
	}
	
	/**
	 * Builds the class list for the bottom navigation bar; the extra main_menu_2 class appears
	 * only while a search id is stored in the session. For example, with a search id the result is
	 * "main_menu  main_menu_1 main_menu_2 main_menu_3", and without one it is "main_menu
	 * main_menu_1 main_menu_3".
	 */
	public final String mainMenuClass(Session session) {
		String searchId = (String) (session.get(PoiKeys.searchKey));
		return "main_menu  main_menu_1" + (searchId != null ? " main_menu_2" : "") + " main_menu_3";
	}
	
	/**
	 * Produces the whole page for one quiz item. The request must be a PoiItem and the tag an
	 * ObjectList, since both are cast without checks, and collaborators are then looked up in that
	 * list by class. The session and page manager are dereferenced directly, so they must be
	 * present in the list, whereas a missing DisplaySettings is tolerated and replaced by medium
	 * font size defaults.
	 */
	@Override
	public Component createComponent(PageRequest request, ItemFactory.Tag tag) {
		
		ObjectList dependencies = (ObjectList) tag;
		PoiItem poiItem = (PoiItem) request;
		ResourceProvider resourceProvider = (ResourceProvider) dependencies.findInstance(ResourceProvider.class);
		// Stylesheets and scripts are resolved through the resource provider's builder, while
		// answer images below are resolved through the separate UrlBuilder found in the dependency
		// list.
		UrlBuilder cameoUrlBuilder = resourceProvider.getConfiguration();
		UrlBuilder homePath = (UrlBuilder) dependencies.findInstance(UrlBuilder.class);
		DisplaySettings displaySettings = (DisplaySettings) dependencies.findInstance(DisplaySettings.class);
		
		StringBuffer page = new StringBuffer();
		
		Session userSession = (Session) dependencies.findInstance(Session.class);
		
		String currentSearchId = (String) userSession.get(PoiKeys.searchKey);
		String currentTrackId = (String) userSession.get(AppKeys.trackKey);
		String currentZoomId = (String) userSession.get(AppKeys.zoomKey);
		PageManager pageManager = (PageManager) dependencies.findInstance(PageManager.class);
		boolean multipleRoutes = pageManager.hasMultiplePages();
		// Only dereferenced after currentSearchId != null has been checked in the same &&
		// condition, so it is never touched when no search is active.
		NumberStore numberStore = (NumberStore) userSession.get(AppAttributeKeys.FOI_LIST_KEY);
		
		String pageTitle = poiItem.getTitle();
		
		// Request parameters arrive as a plain map in the dependency list; for onresume and gb an
		// empty string counts the same as an absent value, while pushed only needs to be present.
		Map<String, String> params = (Map<String, String>) dependencies.findInstance(Map.class);
		String onResumeParam = params.get("onresume");
		boolean onResume = onResumeParam != null && onResumeParam.length() != 0;
		String gbParam = params.get("gb");
		boolean gb = gbParam != null && gbParam.length() != 0 ? true : false;
		Object pushed = params.get("pushed");
		boolean isPushed = pushed != null;
		// The push sound is tracked only for a fresh pushed display. For example, pushed present
		// with onresume empty and gb absent tracks, but pushed present with onresume=1 does not.
		if (isPushed && !onResume && !gb)
			Tracker.track(getPushSoundUrl(poiItem, resourceProvider, currentSearchId, dependencies));
		
		// Each row describes one answer: index 0 is the target handed to jsGo.go, index 1 the
		// caption and index 2 the image path resolved with homePath. The slides below read rows 0
		// and 1 unconditionally and row 2 only when present, so at least two rows are required and
		// rows after the third are not shown.
		String[][] choices = buildAnswerChoices(poiItem, dependencies);
		
		page.append("<!doctype html>\n");
		page.append("<html lang=\"fr\">\n");
		page.append("<head>\n");
		page.append("<meta charset=\"UTF-8\">\n");
		page.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		
		page.append("<link type=\"text/css\" href=\"");
		page.append(cameoUrlBuilder.build("/css/briravio/reset.min.css", true));
		page.append("\" rel=\"stylesheet\">\n");
		page.append("<link type=\"text/css\" href=\"");
		page.append(cameoUrlBuilder.build("/css/briravio/layout.min.css", true));
		page.append("\" rel=\"stylesheet\">\n");
		page.append("<link type=\"text/css\" href=\"");
		page.append(cameoUrlBuilder.build("/css/theme/theme.min.css", true));
		page.append("\" rel=\"stylesheet\">\n");
		
		page.append("<script>");
		page.append(buildFlagsScript(false,false,false));
		page.append("</script>\n");
		
		// lateral menu flag
		page.append("<script>\n");
		page.append("\t\tvar lateral_menu_is_open = false;\n");
		page.append("\t</script>\n");
		
		// scripts for fontsize
		page.append("<script>");
		// Client-side helper mapping a font size class to the matching fontManager call; any value
		// other than fontSize_M or fontSize_L falls through to the extra large size.
		page.append("function setBodyFontSize(fontSize)\t{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); } return fontSize; }");
		page.append("</script>\n");
		
		page.append("<script type=\"text/javascript\" src=\"");
		page.append( cameoUrlBuilder.build("/js/briravio/jquery.min.js", true) );
		page.append("\"></script>\n");
		page.append("<script type=\"text/javascript\" src=\"");
		page.append( cameoUrlBuilder.build("/js/briravio/jquery.nicescroll.min.js", true) );
		page.append("\"></script>\n");
		page.append("<script type=\"text/javascript\" src=\"");
		page.append( cameoUrlBuilder.build("/js/briravio/jquery.tap.min.js", true) );
		page.append("\"></script>\n");
		page.append("<script type=\"text/javascript\" src=\"");
		page.append( cameoUrlBuilder.build("/js/briravio/quo.min.js", true) );
		page.append("\"></script>\n");
		page.append("<script type=\"text/javascript\" src=\"");
		page.append( cameoUrlBuilder.build("/js/briravio/idangerous.swiper.min.js", true) );
		page.append("\"></script>\n");
		page.append("<script type=\"text/javascript\" src=\"");
		page.append( cameoUrlBuilder.build("/js/briravio/briravio.min.js", true) );
		page.append("\"></script>\n");
		
		page.append("</head>\n");
		page.append("<body id=\"page_quiz_image\" class=\"");
		// The body carries the font size class so the page's text scales with it; without
		// DisplaySettings it defaults to fontSize_M.
		page.append( ( displaySettings != null ? displaySettings.getBodyClass() : "fontSize_M" ) + " page_quiz_image" );
		page.append("\">\n");
		
		page.append("<div class=\"wrapper\">\n");
		
		page.append("<div class=\"main_content\">\n");
		page.append("<div class=\"body_background_wrapper\">\n");
		page.append("<div class=\"body_background\">\n");
		page.append("</div>\n");
		page.append("</div>\n");
		
		page.append("<article>\n");
		
		String headerClass = "page_title_wrapper" + " page_title_wrapper_no_header";
		page.append("<div class=\""+headerClass+"\">\n");
		page.append("<div class=\"page_title_text\">");
		page.append(pageTitle);
		page.append("</div>\n");
		page.append("<div class=\"clear\"></div>\n");
		page.append("</div>\n");

		page.append("<div class=\"border\"></div>");
		page.append("<div class=\"description\">");
		// A null description yields an empty block rather than the text null.
		page.append(poiItem.getDescription() != null ? poiItem.getDescription() : "");
		page.append("</div>\n");
		
		page.append("<div class=\"quiz_image_help\">");
		page.append(Messages.get("quiz_images.help"));
		page.append("</div>\n");

		
page.append("<div class=\"header_wrapper  header_wrapper_quiz\">\n"); 
    
	page.append("<div class=\"swiper-container  swiper-container-quiz\">\n"); 
		page.append("<div class=\"swiper-wrapper\">\n");  

			// slide 1
			
			page.append("<div class=\"swiper-slide\">\n");
				page.append("<a class=\"swiper-slide-quiz-link\" href=\"");
				// The answer target is embedded inside a single-quoted JavaScript string, so
				// tapping the slide navigates through jsGo.go with that target.
				page.append( "javascript:jsGo.go('" + choices[0][0] + "')" );
				page.append("\">\n");

					page.append("<div class=\"swiper-slide-quiz-img\" style=\"");
			page.append( "background-image: url(" + homePath.build(choices[0][2], true) + ");" );
			page.append("\">\n");
					page.append("</div>\n");
					
					page.append("<div class=\"swiper-slide-quiz-text\">");
					page.append(  choices[0][1] );
					page.append("</div>\n");
				page.append("</a>\n");
			page.append("</div>\n");
			
        // slide 2
			page.append("<div class=\"swiper-slide\">\n");
				page.append("<a class=\"swiper-slide-quiz-link\" href=\"");
				page.append( "javascript:jsGo.go('" + choices[1][0] + "')" );
				page.append("\">\n");

					page.append("<div class=\"swiper-slide-quiz-img\" style=\"");
					page.append( "background-image: url(" + homePath.build(choices[1][2], true) + ");" );
					page.append("\">\n");
					page.append("</div>\n");
					
					page.append("<div class=\"swiper-slide-quiz-text\">");
					page.append(  choices[1][1] );
					page.append("</div>\n");
				page.append("</a>\n");
			page.append("</div>\n");
			
		// The third slide is optional: with exactly two rows only two slides are emitted, and with
		// three or more the third row is added.
		if(choices.length>2) {
        // slide 3
			page.append("<div class=\"swiper-slide\">\n");
				page.append("<a class=\"swiper-slide-quiz-link\" href=\"");
				page.append( "javascript:jsGo.go('" + choices[2][0] + "')" );
				page.append("\">\n");

					page.append("<div class=\"swiper-slide-quiz-img\" style=\"");
					page.append( "background-image: url(" + homePath.build(choices[2][2], true) + ");" );
					page.append("\">\n");
					page.append("</div>\n");
					
					page.append("<div class=\"swiper-slide-quiz-text\">");
					page.append(  choices[2][1] );
					page.append("</div>\n");
				page.append("</a>\n");
			page.append("</div>");
		}
        
		// These three closing tags match the swiper-wrapper, swiper-container and header_wrapper
		// opened before the slides.
		page.append("</div>\n");
	page.append("</div>\n");
page.append("</div>\n");
		
		page.append("</article>\n");
		page.append("</div> \n");// main_content

		
		page.append("<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"javascript:displayLateralMenu();\">\n");
		page.append("</a>\n");
		
		page.append("<nav class=\"lateral_menu\">\n");
		page.append("<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">");
		page.append(Messages.get("menu.title"));
		page.append("</a>\n");
		page.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
		page.append("<div class=\"lateral_menu_content_wrapper\">\n");
		
		page.append("<a class=\"lateral_menu_item\" href=\"");
		page.append( "javascript:jsGo.go('getWelcomePage')" );
		page.append("\">\n");
		page.append("<div class=\"lateral_menu_item_img\">\n");
		page.append("<span class=\"icon-home\"></span>\n");
		page.append("</div>\n");
		page.append("<div class=\"lateral_menu_item_text\">");
		page.append(Messages.get("menu.home"));
		page.append("</div>\n");
		page.append("</a>\n");
		page.append("<div class=\"lateral_menu_double_border\">\n");
		page.append("</div>\n");
		
		// The tour entry is left out only when no tour is selected and several routes exist;
		// otherwise it links to the current search id, or, with no search id and a single route,
		// to the first id from getPages. For example, a null search id with multipleRoutes false
		// gives getInfoFoi?id= followed by getPages()[0].
		if (currentSearchId == null && multipleRoutes) {
			// rien
		} else {
			String maId = currentSearchId == null ? pageManager.getPages()[0] : currentSearchId;
			page.append("<a class=\"lateral_menu_item\" href=\"");
			page.append( "javascript:jsGo.go('" + ("getInfoFoi?id="+maId) + "')" );
			page.append("\">\n");
			page.append("<div class=\"lateral_menu_item_img\">\n");
			page.append("<span class=\"icon-location\"></span>\n");
			page.append("</div>\n");
			page.append("<div class=\"lateral_menu_item_text\">");
			page.append(Messages.get("menu.yourTour"));
			page.append("</div>\n");
			page.append("</a>");
		}
		
		
		if (currentSearchId != null) {
			page.append("<div class=\"lateral_menu_simple_border\">\n");
			page.append("</div>");
		}
		
		
		if (currentSearchId != null) {
			page.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			page.append( "javascript:jsGo.go('" + "getRoutePOIs" + "')" );
			page.append("\">\n");
			page.append("<div class=\"lateral_menu_item_img\">\n");
			page.append("<span class=\"icon-th-list\"></span>\n");
			page.append("</div>\n");
			page.append("<div class=\"lateral_menu_item_text\">");
			page.append(Messages.get("menu.steps"));
			page.append("</div>\n");
			page.append("</a>");
		}
		
		// This separator is drawn only with an active search id and when at least one of the code
		// entry, credits or stop-tour conditions also holds. The credits entry itself needs only a
		// zoom id, so it can appear without this separator.
		if( currentSearchId != null && (numberStore.hasKeysWithPrefix(currentSearchId) || currentZoomId != null ||
		// showStopTour
		DiaporamaHelper.hasStopRouteButton(userSession)) ) {
			page.append("<div class=\"lateral_menu_simple_border\">\n");
			page.append("</div>");
		}
		
		// The code entry, and the separator after it, appear only when the number store holds keys
		// beginning with the current search id.
		if( currentSearchId != null && numberStore.hasKeysWithPrefix(currentSearchId)) {
			page.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			page.append( "javascript:jsGo.go('" + "getPoiNumber" + "')" );
			page.append("\">\n");
			page.append("<div class=\"lateral_menu_item_img\">\n");
			page.append("<span class=\"icon-input-text\"></span>\n");
			page.append("</div>\n");
			page.append("<div class=\"lateral_menu_item_text\">");
			page.append(Messages.get("menu.enterCode"));
			page.append("</div>\n");
			page.append("</a>");
		}
		
		if( currentSearchId != null && numberStore.hasKeysWithPrefix(currentSearchId)) {
			page.append("<div class=\"lateral_menu_simple_border\">\n");
			page.append("</div>");
		}
		
		// Credits link to the zoom id from the session, independent of whether a tour is active.
		if(currentZoomId != null) {
			page.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			page.append( "javascript:jsGo.go('" + ("getInfoFoi?id="+currentZoomId) + "')" );
			page.append("\">\n");
			page.append("<div class=\"lateral_menu_item_img\">\n");
			page.append("<span class=\"icon-info\"></span>\n");
			page.append("</div>\n");
			page.append("<div class=\"lateral_menu_item_text\">");
			page.append(Messages.get("menu.credits"));
			page.append("</div>\n");
			page.append("</a>");
		}
		
		// The stop-tour entry and its separator both require an active search id and the session's
		// stop-route setting; the link passes the current search id as tourId.
		if( currentSearchId != null && DiaporamaHelper.hasStopRouteButton(userSession)) {
			page.append("<div class=\"lateral_menu_simple_border\">\n");
			page.append("</div>");
		}
		
		if( currentSearchId != null && DiaporamaHelper.hasStopRouteButton(userSession)) {
			page.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			page.append( "javascript:jsGo.go('" + ("getAlertStopTour?tourId=" + currentSearchId) + "')" );
			page.append("\">\n");
			page.append("<div class=\"lateral_menu_item_img\">\n");
			page.append("<span class=\"icon-logout\"></span>\n");
			page.append("</div>\n");
			page.append("<div class=\"lateral_menu_item_text\">");
			page.append(Messages.get("menu.stopTour"));
			page.append("</div>\n");
			page.append("</a>");
		}
		
		page.append("<div class=\"lateral_menu_double_border\">\n");
		page.append("</div>\n");
		
		page.append("<a class=\"lateral_menu_item\" href=\"");
		page.append( "javascript:jsGo.go('getMapIFoiList')" );
		page.append("\">\n");
		page.append("<div class=\"lateral_menu_item_img\">\n");
		page.append("<span class=\"icon-map\"></span>\n");
		page.append("</div>\n");
		page.append("<div class=\"lateral_menu_item_text\">");
		page.append(Messages.get("menu.map"));
		page.append("</div>\n");
		page.append("</a>\n");
		
		page.append("<div class=\"lateral_menu_double_border\">\n");
		page.append("</div>\n");
		
		// The tours list, and its separator, appear in exactly the case where the tour entry above
		// was left out: several routes and no search id.
		if(multipleRoutes && currentSearchId==null) {
			page.append("<a class=\"lateral_menu_item\" href=\"");
			page.append( "javascript:jsGo.go('getRoutes')" );
			page.append("\">\n");
			page.append("<div class=\"lateral_menu_item_img\">\n");
			page.append("<span class=\"icon-list-current\"></span>\n");
			page.append("</div>\n");
			page.append("<div class=\"lateral_menu_item_text\">");
			page.append(Messages.get("menu.theTours"));
			page.append("</div>\n");
			page.append("</a>");
		}
		
		if(multipleRoutes && currentSearchId==null) {
			page.append("<div class=\"lateral_menu_double_border\">\n");
			page.append("</div>");
		}
		
		// The about entry points at the track id stored in the session and is omitted when none is
		// set.
		if(currentTrackId != null) {
			String infoTrackUrl = "getInfoFoi?id=" + currentTrackId;
			page.append("<a class=\"lateral_menu_item\" href=\"");
			page.append( "javascript:jsGo.go('" + infoTrackUrl + "')" );
			page.append("\">\n");
			page.append("<div class=\"lateral_menu_item_img\">\n");
			page.append("<span class=\"icon-copyright\"></span>\n");
			page.append("</div>\n");
			page.append("<div class=\"lateral_menu_item_text\">");
			page.append(Messages.get("menu.about"));
			page.append("</div>\n");
			page.append("</a>");
		}

		page.append("<div class=\"lateral_menu_double_border\">\n");
		page.append("</div>\n");
		
		// The share entry and its separator are both controlled by the session's share setting.
		if(DiaporamaHelper.hasShare(userSession)) {
			page.append("<a class=\"lateral_menu_item\" href=\"");
			page.append("javascript:shareDialog.show()");
			page.append("\">\n");
			page.append("<div class=\"lateral_menu_item_img\">\n");
			page.append("<span class=\"icon-share-android\"></span>\n");
			page.append("</div>\n");
			page.append("<div class=\"lateral_menu_item_text\">");
			page.append(Messages.get("menu.share"));
			page.append("</div>\n");
			page.append("</a>");
		}
		
		if(DiaporamaHelper.hasShare(userSession)) {
			page.append("<div class=\"lateral_menu_double_border\">\n");
			page.append("</div>");
		}
		
		page.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
		page.append("<div class=\"lateral_menu_item_img\">\n");
		page.append("<span class=\"icon-fontsize\"></span>\n");
		page.append("</div>\n");
			page.append("<div class=\"lateral_menu_item_text\">\n");
			 
				page.append("<a class=\"");
				// The link whose size equals the current DisplaySettings font size gets the active
				// class; with no DisplaySettings none of the three does.
				page.append("lateral_menu_item_text_zoomM " + (displaySettings != null && displaySettings.getFontSize()==DisplaySettings.FontSize.M ? " active" : ""));
				page.append("\" href=\"" + "javascript:setCurrentBodyFontSize('M');" + "\">\n");
				page.append("\t\t\t\t\t\t\tA\n");
				page.append("\t\t\t\t\t\t\t</a>\n");
				
				page.append("<a class=\"");
				page.append("lateral_menu_item_text_zoomL " + (displaySettings != null && displaySettings.getFontSize()==DisplaySettings.FontSize.L ? " active" : ""));
				page.append("\" href=\"" + "javascript:setCurrentBodyFontSize('L');" + "\">\n");
				page.append("\t\t\t\t\t\t\tA\n");
				page.append("\t\t\t\t\t\t\t</a>\n");
				
				page.append("<a class=\"");
				page.append("lateral_menu_item_text_zoomXL " + (displaySettings != null && displaySettings.getFontSize()==DisplaySettings.FontSize.XL ? " active" : ""));
				page.append("\" href=\"" + "javascript:setCurrentBodyFontSize('XL');" + "\">\n");
				page.append("\t\t\t\t\t\t\tA\n");
				page.append("\t\t\t\t\t\t\t</a>\n");
				
				page.append("<div class=\"clear\"></div>\n");
			
			page.append("</div>\n");
			page.append("</div>\n");
		

		
		page.append("<div class=\"lateral_menu_double_border\">\n");
		page.append("</div>\n");
		
		page.append("<a class=\"lateral_menu_item\" href=\"");
		page.append("javascript:app.displayExitDialog()");
		page.append("\">\n");
		page.append("<div class=\"lateral_menu_item_img\">\n");
		page.append("<span class=\"icon-power\"></span>\n");
		page.append("</div>\n");
		page.append("<div class=\"lateral_menu_item_text\">");
		page.append(Messages.get("menu.quit"));
		page.append("</div>\n");
		page.append("</a>\n");
		
		page.append("<div class=\"lateral_menu_briravio\">\n");
		page.append(Messages.get("menu.poweredByBriravio"));
		page.append("\n");
		page.append("<a class=\"logo_briravio\"");
		// The logo gets an href only when a powered-by URL is configured for the session;
		// otherwise it renders as an anchor without a target.
		if(DiaporamaHelper.getPoweredByUrl(userSession) != null) {
			page.append(" href=\"");
			page.append( DiaporamaHelper.getPoweredByUrl(userSession) );
			page.append("\"");
		}
		page.append(">\n");
		page.append("</a>\n");
		page.append("<br>\n");
		page.append(Messages.get("menu.poweredByBriravio2"));
		page.append("\n");
		page.append("</div>\n");
		
		page.append("</div>\n"); // lateral_menu_content_wrapper
		page.append("</div>\n"); // lateral_menu_scroller_wrapper
		page.append("</nav>\n"); // lateral_menu
		
		page.append("<div class=\"lateral_menu_mask  display_none\">\n");
		page.append("</div>\n"); // lateral_menu_mask
		
		page.append("<nav class=\"");
		// The bottom bar's classes come from mainMenuClass, so its class list changes with whether
		// a search id is set.
		page.append(mainMenuClass(userSession));
		page.append("\">\n");
		
		page.append("<a class=\"main_menu_item  main_menu_item_1\" href=\"");
		page.append("javascript:jsGo.go('goBack')");
		page.append("\">\n");
		page.append("<span><i class=\"icon-left-open\"></i></span>\n");
		page.append("</a>\n");
		
		page.append("<a class=\"main_menu_item  main_menu_item_2\"");
		// The steps item is always emitted, but it gets an href and label only with an active
		// search id and the inherited hasShowSteps check; otherwise it stays as an empty anchor in
		// the bar.
		if(currentSearchId != null && hasShowSteps(userSession)) {
			page.append(" href=\"");
			page.append( "javascript:jsGo.go('" + "getRoutePOIs" + "')" );
			page.append("\"");
		}
		page.append(">\n");
		page.append("<span>");
		page.append(currentSearchId != null && hasShowSteps(userSession) ? Messages.get("bottomBar.steps") : "");
		page.append("</span>\n");
		page.append("</a>\n");
		
		page.append("<a class=\"main_menu_item  main_menu_item_3\"");
		// Likewise the map item is linked and labelled only when the session allows showing the
		// map.
		if(DiaporamaHelper.hasShowOnMap(userSession)) {
			page.append(" href=\"");
			page.append( "javascript:jsGo.go('getMapIFoiList')" );
			page.append("\"");
		}
		page.append(">\n");
		page.append("<span>");
		page.append(DiaporamaHelper.hasShowOnMap(userSession) ? Messages.get("bottomBar.map") : "");
		page.append("</span>\n");
		page.append("</a>\n");
		
		// The fourth item is always emitted empty.
		page.append("<a class=\"main_menu_item  main_menu_item_4\">\n");
		page.append("<span></span>\n");
		page.append("</a>\n");
		
		page.append("<div class=\"clear\"></div>\n");
		
		page.append("</nav>\n");
		
		page.append("</div>\n"); // wrapper
		
		// The ready handler runs once the DOM is built, so the quiz and menu bindings find the
		// elements emitted above; initDiaporamaQuiz receives the same id given to the body.
		page.append("<script>\n");
		page.append("\t\t$(document).ready(function(){\n");
		page.append("\t\t\tpreventGhostClick(500);\n");
		page.append("\t\t\tinitDiaporamaQuiz('page_quiz_image');\n");
		page.append("\t\t\tbindLateralMenuMaskTouch();\n");
		page.append("\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n");
		page.append("\t\t\tbindLateralMenuItemHover();\n");
		page.append("\t\t\tbindMainMenuHover();\n");
		page.append("\t\t\tbindLoupeHover();\n");
		page.append("\t\t\tbindButtonShareHover();\n");
		page.append("\t\t\tbindButtonHover();\n");
		page.append("\t\t});\n");
		page.append("\t</script>\n");
		
		page.append("</body>\n");
		page.append("</html>\n");
		
		// The markup is returned paired with the original request.
		return new NamedItem(page.toString(), request);
	}

}
