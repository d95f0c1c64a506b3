/*
 * Builds the complete HTML page that lists the stops of one tour as a single string and returns it
 * wrapped in a NamedItem tied to the incoming request. createComponent pulls its collaborators out
 * of the tag's ObjectList and reads the search, track and zoom keys from the session. It then
 * appends the head, the stop list, the lateral menu, the bottom bar and the ready script, in
 * document order. Entries, the scroll script, the bottom-bar class and the map URL come from
 * helpers this class calls but does not define. The two private escapers encode values placed into
 * HTML text and into single-quoted JavaScript strings inside href attributes.
 */
package app.web.page;

import java.util.List;
import java.util.ListIterator;

import app.init.AppKeys;
import app.poinumber.NumberStore;
import app.eldenor.PageManager;
import app.core.Session;
import app.core.server.url.UrlBuilder;
import app.resources.ItemFactory.Tag;
import app.resources.Component;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.model.PageRequest;
import c.a.font.DisplaySettings;
import c.a.font.DisplaySettings.FontSize;
import app.attributes.AppAttributeKeys;
import app.poi.PoiKeys;
import app.text.Messages;

/**
 * Declares no fields of its own, so every call rebuilds the page purely from the request, the tag
 * and the session.
 */
public class TourListPage extends TourMenu {

	/**
	 * Requires the tag to be an ObjectList that can supply Session, ResourceProvider,
	 * DisplaySettings and PageManager instances. DisplaySettings is the only one whose absence the
	 * code tolerates.
	 */
	@Override
	public Component createComponent(PageRequest pageRequest, Tag tag) throws ResourceException {
		// The tag doubles as a registry that is looked up by class. A Tag of any other type fails
		// here with a ClassCastException.
		ObjectList chain = (ObjectList)tag;
		Session session=(Session) chain.findInstance(Session.class);
		TourRequest request=asTourRequest(pageRequest, chain);
		// A null tour request aborts with ResourceException code 0 before anything is appended, so
		// callers never receive a half-built page.
		if (request == null) throw new ResourceException(0, "no tour to list");
		// info is used only later, by buildMenuClass, to choose the bottom navigation bar's class.
		DiaporamaHelper.InfoRequest info = getRouteOption(request, chain);
		UrlBuilder builder=((ResourceProvider)chain.findInstance(ResourceProvider.class)).getConfiguration();
		DisplaySettings displaySettings=(DisplaySettings)chain.findInstance(DisplaySettings.class);
		// Each of these three session values may be null. A null searchKey hides the tour
		// sub-items, a null trackKey hides the about entry and a null zoomKey hides the credits
		// entry.
		String searchKey=(String)session.get(PoiKeys.searchKey);
		String trackKey=(String)session.get(AppKeys.trackKey);
		String zoomKey=(String)session.get(AppKeys.zoomKey);
		PageManager pageManager=(PageManager) chain.findInstance(PageManager.class);
		// Together with searchKey, this decides which one of the "your tour" and "the tours" menu
		// links is rendered.
		boolean hasMultiplePages=pageManager.hasMultiplePages();
		// numberStore is only dereferenced behind a non-null searchKey check, because each && test
		// short-circuits.
		NumberStore numberStore=(NumberStore) session.get(AppAttributeKeys.FOI_LIST_KEY); 
		String tourId=request.tourId;
		StringBuffer sb=	new StringBuffer();
		// The entries are built before the head is written because both the scroll script and the
		// stop list below need them.
		List<ListEntry> entries=buildListEntries(request, chain);
		sb.append( "<!doctype html>\n");
		sb.append( "<html lang=\"fr\">\n");
		sb.append( "<head>\n");
		sb.append( "<meta charset=\"UTF-8\">\n");
		sb.append( "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
	
		//StyleSheets
		sb.append( "<link type=\"text/css\" href=\"");
		// Asset paths are never written as-is. Each one is passed through the UrlBuilder taken
		// from the ResourceProvider's configuration.
		sb.append(builder.build("/css/briravio/reset.min.css", true));
		sb.append("\" rel=\"stylesheet\">\n");
		sb.append( "<link type=\"text/css\" href=\"");
		sb.append(builder.build("/css/briravio/layout.min.css", true));
		sb.append("\" rel=\"stylesheet\">\n");
		sb.append( "<link type=\"text/css\" href=\"");
		sb.append(builder.build("/css/theme/theme.min.css", true));
		sb.append("\" rel=\"stylesheet\">\n");
		
		//Variables Javascript
		sb.append("<script>\n");
		// Inline scripts run in document order, so this global exists before any of the library
		// scripts further down execute.
		sb.append("\t\tvar lateral_menu_is_open = false;\n");
		sb.append("\t</script>\n");
		
		//Fonctions Javascript
		sb.append("<script>");
		// Any value other than 'fontSize_M' or 'fontSize_L' falls through to the XL branch. For
		// example, 'fontSize_S' selects XL. The function depends on a global fontManager that this
		// page's inline code does not declare.
		sb.append("function setBodyFontSize(fontSize)\t{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); } return fontSize; }");
		sb.append("</script>\n");
		sb.append("<script>");
		// The ready handler at the end reads hasElementToScrollTo and elementIdToScrollTo. No
		// other inline script on this page declares them.
		sb.append(buildScrollScript(entries, chain));
		sb.append("</script>\n");
		
		//Librairies Javascript		
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(builder.build("/js/briravio/jquery.min.js", true));
		sb.append("\"></script>\n");
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(builder.build("/js/briravio/jquery.nicescroll.min.js", true));
		sb.append("\"></script>\n");
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(builder.build("/js/briravio/quo.min.js", true));
		sb.append("\"></script>\n");
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(builder.build("/js/briravio/idangerous.swiper.min.js", true));
		sb.append("\"></script>\n");
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(builder.build("/js/briravio/briravio.min.js", true));
		sb.append("\"></script>\n");
		
		//Debut du corps de la page
		sb.append( "</head>\n");
		sb.append( "<body class=\"");
		// When there are no display settings, the body falls back to "fontSize_M". The page class
		// is always appended, giving for example "fontSize_L pageListeEtapes".
		sb.append((displaySettings !=null ? displaySettings.getBodyClass() : "fontSize_M")+" pageListeEtapes");
		sb.append("\">\n");
		sb.append("<div class=\"wrapper\">\n");
		sb.append("<div class=\"main_content\">\n");
		
		//Image de fond
		sb.append("<div class=\"body_background_wrapper\">\n");
		sb.append("<div class=\"body_background\">\n");
		sb.append("</div>\n");
		sb.append("</div>\n");
		
		//Titre du contenu
		sb.append("<div class=\"header_title\">");
		// Because String.valueOf is used inside escapeHtml, a null tourId renders as the text
		// "null". A tourId of a<b renders as a&lt;b.
		sb.append(escapeHtml(tourId));
		sb.append("</div>\n"); 
		sb.append("<article>\n");
		
		sb.append("<div class=\"liste_parcours_title_wrapper\">\n");
		sb.append("<div class=\"liste_parcours_title\">");
		sb.append(request.poi.getTitle());
		sb.append("</div>\n");
		// The description is computed twice with the same arguments, once for the test and once
		// for the output. The subtitle div appears only when it is non-null.
		if  (TourFormatter.getDescription(request.poi, session.getTourContext())!=null){
			sb.append("<div class=\"liste_parcours_subtitle\">");
			sb.append(TourFormatter.getDescription(request.poi, session.getTourContext()));
			sb.append("</div>");
		}
		
		sb.append("</div>\n");	
		
		sb.append("<ul class=\"liste_etapes\">\n");
		// A null or empty list still produces the surrounding ul element, just with no items in
		// it.
		if (entries!=null && entries.size()!=0){
			for(ListIterator it=entries.listIterator() ; it.hasNext(); ) {
			    // nextIndex is read before next(), so n is the zero-based position of the entry
			    // about to be returned. The items therefore get the ids liste_item_0, liste_item_1
			    // and so on.
			    int n = it.nextIndex();
			    ListEntry entry=(ListEntry)it.next();
				sb.append("<li id=\""+"liste_item_"+n);
				sb.append("\"");		
				// Entries flagged as pushed get the etape_vue class. All other entries get no
				// class attribute at all.
				if (entry.pushed==true){
					sb.append(" class=\"");
					sb.append("etape_vue");
					sb.append("\"");	
				}				
				sb.append(">\n");		
				sb.append("<a href=\"");
				sb.append("javascript:jsGo.go('"+escapeJsString(entry.url)+"')");
				sb.append("\">\n");
				sb.append("<div class=\"liste_etapes_img_wrapper\">\n");
				sb.append("<div class=\"liste_etapes_img\" style=\"");
				sb.append("background-image: url("+entry.imageUrl+")");
				sb.append("\">\n");
				sb.append("</div>\n");
				sb.append("</div>\n");
					sb.append("<div class=\"liste_etapes_detail\">\n");
					// Title and routeInfo are each optional. The detail div is always emitted,
					// even when both are null and it ends up empty.
					if (entry.title!=null){
						sb.append("<div class=\"liste_etapes_detail_ligne\">");
						sb.append(entry.title);
						sb.append("</div>");
					}
					if (entry.routeInfo!=null){
						sb.append("<div class=\"liste_etapes_detail_ligne\">");
						sb.append(entry.routeInfo);
						sb.append("</div>");
					}
					sb.append("</div>\n");
				sb.append("<div class=\"liste_etapes_fleche\">\n");
					sb.append("<span class=\"icon-right-open\"></span>\n"); 
					sb.append("</div>\n");
				sb.append("</a>\n"); 
			sb.append("</li>\n");
		
		}
	}
		sb.append("</ul>\n"); 
		sb.append("</article>\n"); 
		sb.append("</div> \n");
	 
		//Menu lateral
		sb.append("<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"");
		sb.append("javascript:displayLateralMenu();");
		sb.append("\">\n");
		sb.append("</a>\n");
		sb.append("<nav class=\"lateral_menu\">\n");
		sb.append("<a class=\"lateral_menu_title\" href=\"");
		sb.append("javascript:displayLateralMenu();");
		sb.append("\">");
		sb.append(Messages.get("menu.title"));
		sb.append("</a>\n");
		sb.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
		sb.append("<div class=\"lateral_menu_content_wrapper\">\n");
		
		//First Part
		sb.append("<a class=\"lateral_menu_item\" href=\"");
		sb.append("javascript:jsGo.go('getWelcomePage')");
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
		
		/*Page liste fiches d'un poi*/
		if ((searchKey !=null || !hasMultiplePages)){
					sb.append("<a class=\"lateral_menu_item\" href=\"");
					sb.append("javascript:jsGo.go('getInfoFoi?id="+escapeJsString(searchKey!=null? searchKey : pageManager.getPages()[0])+ "')");
					sb.append("\">\n");
					sb.append("<div class=\"lateral_menu_item_img\">\n");
					sb.append("<span class=\"icon-location\"></span>\n"); 
					sb.append("</div>\n");
					sb.append("<div class=\"lateral_menu_item_text\">");
					sb.append(Messages.get("menu.yourTour"));
					sb.append("</div>\n"); 
					sb.append("</a>"); 
					}
	
		// The border and the steps entry both depend only on searchKey being present.
		if (searchKey !=null){
				sb.append("<div class=\"lateral_menu_simple_border\">\n");
				sb.append("</div>"); 
		}	
	
		if (searchKey !=null ){
				sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
				sb.append("javascript:jsGo.go('getRoutePOIs')");
				sb.append("\">\n");
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-th-list\"></span>\n"); 
				sb.append("</div>\n");
				sb.append("<div class=\"lateral_menu_item_text\">");
				sb.append(Messages.get("menu.steps"));
				sb.append("</div>\n"); 
				sb.append("</a>"); 
			}
			
			//2er bloc du menu
			if (searchKey !=null && (numberStore.hasKeysWithPrefix(searchKey)||zoomKey!=null ||DiaporamaHelper.hasStopRouteButton(session))){
				sb.append("<div class=\"lateral_menu_simple_border\">\n");
				sb.append("</div>"); 
			}
			if (searchKey !=null &&numberStore.hasKeysWithPrefix(searchKey)){
				sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
				sb.append("javascript:jsGo.go('getPoiNumber')");
				sb.append("\">\n");
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-input-text\"></span>\n"); 
				sb.append("</div>\n");
				sb.append("<div class=\"lateral_menu_item_text\">");
				sb.append(Messages.get("menu.enterCode"));
				sb.append("</div>\n"); 
				sb.append("</a>"); 
			}
			
			// A second border separates the enter-code item from what follows it. It is emitted
			// only under the same condition as that item.
			if (searchKey !=null && numberStore.hasKeysWithPrefix(searchKey)){
				sb.append("<div class=\"lateral_menu_simple_border\">\n");
				sb.append("</div>"); 
			}
		
			// Unlike its neighbours, the credits entry depends on zoomKey alone, not on searchKey.
			if (zoomKey!=null ){
				sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
				sb.append("javascript:jsGo.go('"+"getInfoFoi?id="+escapeJsString(zoomKey)+"')");
				sb.append("\">\n");
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-info\"></span>\n");
				sb.append("</div>\n");
				sb.append("<div class=\"lateral_menu_item_text\">");
				sb.append(Messages.get("menu.credits"));
				sb.append("</div>\n");
				sb.append("</a>");
			}	
	
			// The stop-tour border and link share a condition. The link passes searchKey as
			// tourId, escaped for the JavaScript string.
			if (searchKey !=null && DiaporamaHelper.hasStopRouteButton(session)){
				sb.append("<div class=\"lateral_menu_simple_border\">\n");
				sb.append("</div>"); 
			}
			
			if (searchKey !=null && DiaporamaHelper.hasStopRouteButton(session)){
				sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
				sb.append("javascript:jsGo.go('getAlertStopTour?tourId="+escapeJsString(searchKey)+"')");
				sb.append("\">\n");
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-logout\"></span>\n"); 
				sb.append("</div>\n");
				sb.append("<div class=\"lateral_menu_item_text\">");
				sb.append(Messages.get("menu.stopTour"));
				sb.append("</div>\n"); 
				sb.append("</a>"); 
			}
			
			//3er bloc du menu
			sb.append("<div class=\"lateral_menu_double_border\">\n");
			sb.append("</div>\n");
			sb.append("<a class=\"lateral_menu_item\" href=\"");
			sb.append("javascript:jsGo.go('getMapIFoiList')");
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
			
			/*Page liste des parcours*/
			if (hasMultiplePages && searchKey==null){
				 sb.append("<a class=\"lateral_menu_item\" href=\"");
				 sb.append("javascript:jsGo.go('getRoutes')");
		
				 sb.append("\">\n");
				 sb.append("<div class=\"lateral_menu_item_img\">\n");
				 sb.append("<span class=\"icon-list-current\"></span>\n");
				 sb.append("</div>\n");
				 sb.append("<div class=\"lateral_menu_item_text\">");
				 sb.append(Messages.get("menu.theTours"));
				 sb.append("</div>\n"); 
				 sb.append("</a>");
			} 
			
			if (hasMultiplePages && searchKey==null){
				sb.append("<div class=\"lateral_menu_double_border\">\n");
				sb.append("</div>");
			} 
		
			// The about entry depends only on trackKey and points at getInfoFoi with that key as
			// the id.
			if (trackKey !=null ){
					sb.append("<a class=\"lateral_menu_item\" href=\"");
					sb.append("javascript:jsGo.go('"+"getInfoFoi?id="+escapeJsString(trackKey)+"')");
					sb.append("\">\n");
					sb.append("<div class=\"lateral_menu_item_img\">\n");
					sb.append("<span class=\"icon-copyright\"></span>\n"); 
					sb.append("</div>\n");
					sb.append("<div class=\"lateral_menu_item_text\">");
					sb.append(Messages.get("menu.about"));
					sb.append("</div>\n"); 
					sb.append("</a>");	 
				}
			
			//4er Bloc du menu
			sb.append("<div class=\"lateral_menu_double_border\">\n");
			sb.append("</div>\n");
		
			// The share entry and the border after it are emitted together, each behind its own
			// call to hasShare.
			if (DiaporamaHelper.hasShare(session)){
				sb.append("<a class=\"lateral_menu_item\" href=\"");
				sb.append("javascript:shareDialog.show()");
				sb.append("\">\n");
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-share-android\"></span>\n"); 
				sb.append("</div>\n");
				sb.append("<div class=\"lateral_menu_item_text\">");
				sb.append(Messages.get("menu.share"));
				sb.append("</div>\n"); 
				sb.append("</a>"); 
			}
			
			if (DiaporamaHelper.hasShare(session)){
				sb.append("<div class=\"lateral_menu_double_border\">\n");
				sb.append("</div>");
			}
		
		sb.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
			sb.append("<div class=\"lateral_menu_item_img\">\n");
					sb.append("<span class=\"icon-fontsize\"></span>\n"); 
			sb.append("</div>\n");
			sb.append("<div class=\"lateral_menu_item_text\">\n");
				sb.append("<a class=\"");
					// Only the button that matches the current font size gets " active". When
					// displaySettings is null, none of the three buttons is marked active.
					sb.append("lateral_menu_item_text_zoomM "+(displaySettings != null && displaySettings.getFontSize()==FontSize.M?" active":"")+"\" href=\"javascript:setCurrentBodyFontSize('M');\">\n");
					sb.append("\t\t\t\t\t\t\tA\n");
					sb.append("\t\t\t\t\t\t\t</a>\n");
				sb.append("<a class=\"");
					sb.append("lateral_menu_item_text_zoomL "+(displaySettings != null && displaySettings.getFontSize()==FontSize.L?" active":"")+"\" href=\"javascript:setCurrentBodyFontSize('L');\">\n");
					sb.append("\t\t\t\t\t\t\tA\n");
					sb.append("\t\t\t\t\t\t\t</a>\n");
				sb.append("<a class=\"");
					sb.append("lateral_menu_item_text_zoomXL "+(displaySettings != null && displaySettings.getFontSize()==FontSize.XL?" active":"")+"\" href=\"javascript:setCurrentBodyFontSize('XL');\">\n");
					sb.append("\t\t\t\t\t\t\tA\n");
					sb.append("\t\t\t\t\t\t\t</a>\n");
				sb.append("<div class=\"clear\"></div>\n"); 
			sb.append("</div>\n");
		sb.append("</div>\n");
	
		//5eme Bloc du menu
		sb.append("<div class=\"lateral_menu_double_border\">\n");
		sb.append("</div>\n"); 
		
			sb.append("<a class=\"lateral_menu_item\" href=\"");
			sb.append("javascript:app.displayExitDialog()");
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
				// The logo anchor gets an href only when a powered-by URL exists. Otherwise it is
				// rendered with no href.
				if  (DiaporamaHelper.getPoweredByUrl(session)!=null){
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
	 
	//Masque de fond pour le menu
	sb.append("<div class=\"lateral_menu_mask  display_none\">\n");
	sb.append("</div>\n");
	
	/*Menu principal en bas de la page*/
	
	String classMenu=buildMenuClass(request, info, chain);
	sb.append("<nav class=\""+ classMenu +"\">\n");
	
	sb.append("<a class=\"main_menu_item  main_menu_item_1\" href=\"");
	sb.append("javascript:jsGo.go('goBack')");
	sb.append("\">\n");
	sb.append("<span><i class=\"icon-left-open\"></i></span>\n");
	sb.append("</a>\n");
	sb.append("<a class=\"main_menu_item  main_menu_item_2\">\n");
	sb.append("<span></span>\n");
	sb.append("</a>\n");
	sb.append("<a class=\"main_menu_item  main_menu_item_3\" href=\"");	
    // The map link is always present. The label inside it is filled only when hasShowOnMap is
    // true, otherwise the span is left empty.
    sb.append("javascript:jsGo.go('"+escapeJsString(buildMapUrl(request, searchKey, chain))+"')");
    sb.append("\">\n");
	sb.append("<span>"+(DiaporamaHelper.hasShowOnMap(session)?Messages.get("bottomBar.map"):"")+"</span>\n");
	sb.append("</a>\n");
	sb.append("<a class=\"main_menu_item  main_menu_item_4\">\n");
	sb.append("<span></span>\n");
	sb.append("</a>\n");
	sb.append("<div class=\"clear\"></div>\n");
	sb.append("</nav> \n");
	
	//Fermeture div main_content
	sb.append("</div>\n");
	
	//Debut script
	sb.append("<script>\n");
	// The order inside the ready handler matters: ghost-click prevention and the menu bindings are
	// set up before the optional scroll to a saved element, and the hover bindings run last.
	sb.append("\t\t$(document).ready(function(){\n");
	sb.append("\t\t\tpreventGhostClick(500);\n");
	sb.append("\t\t\tbindLateralMenuMaskTouch();\n");
	sb.append("\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n");	
	sb.append("\t\t\tif (hasElementToScrollTo) {\n");
	sb.append("\t\t\t\tscrollToElement(elementIdToScrollTo);\n");
	sb.append("\t\t\t}\t\t\t");			
	sb.append("\n");
	sb.append("\t\t\tbindLateralMenuItemHover();\n");
	sb.append("\t\t\tbindMainMenuHover();\n");
	sb.append("\t\t\tbindListeEtapesHover();\n");
	sb.append("\t\t});\n");
	sb.append("\t</script>\n");
	sb.append("</body>\n");
	sb.append("</html>\n");	
	// The finished markup is returned as a NamedItem paired with the original page request.
	return new NamedItem(sb.toString(), pageRequest);
	}

	/**
	 * Replaces the five HTML-significant characters and copies every other character unchanged.
	 * For example, Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	private static String escapeJsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			// c < 0x20 catches every control character. U+2028 and U+2029 are included because
			// they also act as line terminators inside JavaScript.
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

}
