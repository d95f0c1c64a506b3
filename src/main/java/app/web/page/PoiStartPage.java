/*
 * Renders the start page of a point of interest as one complete HTML document and returns it
 * wrapped in a NamedItem. createComponent first gathers services from the ObjectList tag and
 * values from the session. It then decodes the header and fullscreen slide archives, resolves the
 * audio and video media, reads request flags from a Map and builds the next and map requests. Only
 * then does it append the head scripts and libraries, the article, bottom buttons, lateral menu,
 * main menu bar, fullscreen container and closing scripts into one StringBuffer.
 * buildMainMenuClass derives the main bar's class list from the same session search key and next
 * request that decide which bar items get links.
 */
package app.web.page;

import app.attributes.AppAttributeKeys;
import app.tracking.Tracker;
import app.media.DurationProvider;
import app.init.AppKeys;
import app.poinumber.NumberStore;
import app.eldenor.PageManager;
import app.core.Session;
import app.model.PageRequest;
import app.model.movie.DiaporamaArchive;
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
import java.util.Map;

/**
 * Besides the two methods declared here, the class calls helpers such as getTextValue,
 * getAudioSpec, createInfoRequestDefault, buildTranslatedImageList and the script builders
 * unqualified, so they come from its supertypes.
 */
public class PoiStartPage extends DiaporamaHelper
{
	/**
	 * Builds the class attribute of the bottom nav bar. main_menu, main_menu_1 and main_menu_3 are
	 * always present. main_menu_2 is added when the session holds a search id, and main_menu_4
	 * when nextReq has a URL. Example: with no search id and a next request with a URL, the result
	 * is "main_menu  main_menu_1 main_menu_3 main_menu_4", with two spaces after the first class.
	 * The list only reflects these two inputs; whether the steps and map items actually carry
	 * links is decided separately in createComponent.
	 */
	public final String buildMainMenuClass(Session session, InfoRequest nextReq)
	{
		// This is the same session key createComponent reads as id; a null value leaves out
		// main_menu_2.
		String id = (String)session.get(PoiKeys.searchKey);
		
		String 	className = "main_menu";
		
				className +="  main_menu_1";				// back button
				
				if (id != null) className +=" main_menu_2";		// steps button
					
				className +=" main_menu_3";				// map button
				
				if (nextReq != null && nextReq.url != null) className +=" main_menu_4"; 	// forward button
				
		return className;
	}
	
	/**
	 * Produces the page for the PoiItem passed as the request. inTag must be an ObjectList and
	 * inRequest a PoiItem, otherwise the casts throw ClassCastException. Throws ResourceException
	 * with code 3 when either slide archive fails to decode. Both archives are resolved before the
	 * first append, so a failure never leaves a half-built page.
	 */
	@Override
	public Component createComponent(PageRequest inRequest, ItemFactory.Tag inTag) throws ResourceException
	{
		ObjectList 				objectList 		= (ObjectList)inTag;
		PoiItem 				poi 			= (PoiItem)inRequest;
		// The builder from resources.getConfiguration() is used only for stylesheet and library
		// script URLs. The UrlBuilder found in the list builds media URLs. The two are kept apart
		// throughout the method.
		ResourceProvider		resources		= (ResourceProvider)objectList.findInstance(ResourceProvider.class);
		UrlBuilder				urls			= resources.getConfiguration();
		UrlBuilder				mediaBuilder	= (UrlBuilder)objectList.findInstance(UrlBuilder.class);
		DisplaySettings			settings 		= (DisplaySettings)objectList.findInstance(DisplaySettings.class);
		
		Session 				session 		= (Session)objectList.findInstance(Session.class);
		// id, trackId and creditsId are each read once here and are null when absent from the
		// session. Together they decide most of the lateral menu items further down.
		String 					id 				= (String)session.get(PoiKeys.searchKey);
        String					trackId			= (String)session.get(AppKeys.trackKey);
        String					creditsId		= (String)session.get(AppKeys.zoomKey);       
        PageManager 			pageManager  	= (PageManager)objectList.findInstance(PageManager.class);
        boolean 				multiplePages	= pageManager.hasMultiplePages();
        // numberStore is only consulted behind an id != null check, so it is touched only when a
        // search id exists.
        NumberStore 			numberStore 	= (NumberStore)session.get(AppAttributeKeys.FOI_LIST_KEY);
		DurationProvider		duration		= (DurationProvider)objectList.findInstance(DurationProvider.class);
		
		//Texts
		String 					tag1Text		= poi.getTitle();
		// The subtitle comes from text tag 6, sub-index 1, resolved against the session's tour
		// context. A null result drops the subtitle div.
		String 					tag6Text		= getTextValue(poi, 6, 1, session.getTourContext());
		
		// Request properties. The flags below count a key as set only when its value is a
		// non-empty string.
		Map						props			= (Map)objectList.findInstance(Map.class);
		//
		// Header
		//
		DiaporamaArchive 		M1Archive=null;
		List					M1Slides=null;
		
		MediaItem 				M1 = poi.getMedia(1);
		
		// Header media is slot 1. An absent item, a null name or an empty name leaves M1Slides
		// null, and so hasDiapo stays false.
		if (M1 != null && M1.getFileName()!=null && M1.getFileName().length()!=0)
		{
			// Only an item whose file name equals "diaporama.swf" is treated as a slide archive;
			// any other file in slot 1 produces no header.
			if (M1.getFileName().equals("diaporama.swf"))
			{
				M1Archive = resources.findMovie(M1.getFileName());

				// decode parses the item's data into the archive. A false result aborts the whole
				// page with code 3 instead of rendering without a header.
				if (M1Archive.decode(M1.getData()) == false)
				{
					throw new ResourceException(3, "poi diaporama can't be decoded");
				}
				
				M1Slides = buildTranslatedImageList(M1Archive, mediaBuilder);
			}
		}
		
		// The default pause of 3000 is kept unless there are at least two slides. Example: a
		// single-slide archive renders with delay 3000, and getPauseTime is never called.
		int 	slidesDelay = 3000;
		boolean hasDiapo 	= false;
		
		if (M1Slides != null && M1Slides.size() > 1)
		{
			slidesDelay = getPauseTime(M1Archive);
		}
		
		// hasDiapo needs at least one slide, so an archive that decodes to an empty list renders
		// no header.
		if (M1Slides != null && M1Slides.size() > 0)
		{
			hasDiapo = true;
		}
		
		//
		// Fullscreen
		//
		boolean					M2Exists=false;
		List					M2Slides=null;
				
		// Fullscreen slides come from slot 2 under the same file-name rule. M2Exists becomes true
		// after a successful decode even if the resulting slide list is empty.
		MediaItem 				M2 = poi.getMedia(2); 
		
		if (M2 != null && M2.getFileName()!=null && M2.getFileName().length()!=0)
		{
			if (M2.getFileName().equals("diaporama.swf"))
			{
				DiaporamaArchive M2Archive = resources.findMovie(M2.getFileName());

				if (M2Archive.decode(M2.getData()) == false)
				{
					throw new ResourceException(3, "poi diaporama fs can't be decoded");
				}
				
				M2Slides = buildTranslatedImageList(M2Archive, mediaBuilder);
				M2Exists = true;
			}
		}
		
		//
		// On resume
		//
		String hasOnResumeStr		= (String)props.get("onresume");
		// Example: "onresume" mapped to "1" gives true, while a missing key or "" gives false. The
		// same test is used for pushed, nextOfPushed and gb.
		boolean hasOnResume			= hasOnResumeStr != null && hasOnResumeStr.length() != 0 ? true : false;
	
		//
		// Coming from a pushed POI
		//
		String poiStr				= (String)props.get("pushed");
		boolean poiPushed			= poiStr != null && poiStr.length() != 0 ? true : false;
		
		String nextOfPushedStr		= (String)props.get("nextOfPushed");
		// nextOfPushed is only used, together with pushed, in the flag passed when building the
		// next and map requests.
		boolean nextOfpoiPushed		= nextOfPushedStr != null && nextOfPushedStr.length() != 0 ? true : false;
		//
		// Coming from a POI Choice
		//
		String gobackStr			= (String)props.get("gb");
		// gb suppresses video autoplay and the push sound, but audio autoplay is only turned off
		// by onresume.
		boolean gobackPressed		= gobackStr != null && gobackStr.length() != 0 ? true : false;
		
		//
		// Audio
		//
		AudioSpec audioSpec		= getAudioSpec(poi, 3, false);
		boolean audioFound		= false;
		String audioDuration	= "?";
		
		// audioFound needs both a spec and a non-null media URL built from its url. The same URL
		// is built again below for the duration instead of being kept.
		if (audioSpec != null && mediaBuilder.build(audioSpec.url, true) != null) 
		{
			audioFound = true;
		}
		
		// Without a DurationProvider the duration stays "?", and the label later still shows "
		// (?)".
		if (audioFound==true && duration != null)
		{
			audioDuration	= formatDuration(duration.getDuration(mediaBuilder.build(audioSpec.url, true)));
		}

		// If the POI resumes, we disable autoplay
		if (audioFound==true && hasOnResume==true)
		{
			// Changing the spec here is what makes the autoplay values written into the page
			// script come out false.
			audioSpec.autoPlay=false;
		}
		
		//
		// Video
		//
		AudioInfo videoSpec		= getAudioInfo(poi, 4);
		boolean videoFound		= false;
		String videoDuration	= "?";
		
		if (videoSpec != null && mediaBuilder.build(videoSpec.url, true) != null) 
		{
			videoFound = true;
		}
		
		if (videoFound==true && duration != null)
		{
			videoDuration	= formatDuration(duration.getDuration(mediaBuilder.build(videoSpec.url, true)));
		}

		// If the POI resumes or the user comes back from a choice, we disable autoplay
		if (videoFound==true && (hasOnResume==true || gobackPressed==true))
		{
			// With autoPlay false, the delayed pv() call near the end of the page is not emitted.
			videoSpec.autoPlay=false;
		}
		
		//
		// If a POI is pushed and the POI neither resumes nor comes back from a POI Choice,
		// the POI push sound is handed to the tracker
		//
		if (poiPushed==true && hasOnResume==false && gobackPressed==false)
		{
			// The push sound URL is passed to the tracker only for a fresh push. A resume or a
			// return from a choice skips it.
			Tracker.track(getPushSoundUrl(poi, resources, id, objectList));
		}
		//
		// Next button
		//
		InfoRequest nextRequest= createInfoRequestDefault(poi, 6, 1, poiPushed || nextOfpoiPushed, objectList);
		
		//
		// Map button
		//
		InfoRequest mapRequest= createInfoRequestDefault(poi, 6, 2, poiPushed || nextOfpoiPushed, objectList);
		
		// A map request without its own legend falls back to the "poi.navigate" message, so the
		// map button never prints a null label.
		if (mapRequest != null && mapRequest.legend == null)
		{
			mapRequest.legend = Messages.get("poi.navigate");
		}
		
		// The document is built in one buffer, in the order the browser reads it. That order is
		// head, wrapper content, bottom buttons, menus, fullscreen overlay, then trailing scripts.
		StringBuffer out = new StringBuffer();
		
		out.append("<!doctype html>\n");
		out.append("<html lang=\"fr\">\n");
		out.append("<head>\n");
		out.append("<meta charset=\"UTF-8\">\n");
		out.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		// Static URLs here are all built through the configuration builder with the same true
		// flag.
		out.append("<link type=\"text/css\" href=\"");
		out.append(urls.build("/css/briravio/reset.min.css", true));
		out.append("\" rel=\"stylesheet\">\n");
		out.append("<link type=\"text/css\" href=\"");
		out.append(urls.build("/css/briravio/layout.min.css", true));
		out.append("\" rel=\"stylesheet\">\n");
		out.append("<link type=\"text/css\" href=\"");
		out.append(urls.build("/css/theme/theme.min.css", true));
		out.append("\" rel=\"stylesheet\">\n");
		
		//FLAGS SCRIPT
		out.append("<script>");
		// The flags script is written on every page and receives the three media booleans. The
		// diaporama and fullscreen scripts after it are written only when their slides exist.
		out.append(buildFlagsScript(hasDiapo, M2Exists, audioFound));
		out.append("</script>\n");
		
		//DIAPORAMA JS
		if (hasDiapo) 
		{
			out.append("<script>");
			// The slide list and delay computed above go into the header diaporama script.
			out.append(buildDiaporamaScript(M1Slides, slidesDelay));
			out.append("</script>");	
		}
		
		// FULL SCREEN GLOBAL
		if (M2Exists) 
		{
			out.append("<script>\n");
			// Fullscreen globals get their own block, written before the buildFullscreenScript
			// block and only when M2Exists.
			out.append("\t\tvar swiperFull;\n"); 
			out.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n"); 
			out.append("\t\tvar isFullLegendeDisplayed = true;\n"); 
			out.append("\t\tvar isFullLegendeToggleClicked = false;\n"); 
			out.append("\t\tvar isFullDiaporamaBeingDisplayed = false;\n"); 
			out.append("\t\tvar buttonLegendeText = \"L\u00e9gende\";\n"); 
			out.append("\t</script>");
		}
		
		//FULL SCREEN JS
		if (M2Exists) 
		{
			out.append("<script>");
			out.append(buildFullscreenScript(M2Slides));
			out.append("</script>");	
		}
		
		//LATERAL MENU JS
		out.append("<script>\n");
		// The menu state global starts false on every page load.
		out.append("\t\tvar lateral_menu_is_open = false;\n");
		out.append("\t</script>\n");
		
		//BODY FONT SIZE JS
		out.append("<script>");
		// Maps 'fontSize_M' and 'fontSize_L' to their fontManager setters. Any other value falls
		// through to the XL setter.
		out.append("function setBodyFontSize(fontSize)\t{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); } return fontSize; }");
		out.append("</script>\n");
		
		//VIDEO
		out.append("<script>\n");
		out.append("\t</script>\n");

		//AUDIO
		if (audioFound)
		{
			out.append("<script>");
			// audioUrl becomes a page global. pauseSound reads it, and the ready handler passes it
			// to initPlayerAudio.
			out.append("var audioUrl='"+audioSpec.url+"'");
			out.append(";");
			out.append("var autoplayAudio = "+(audioSpec.autoPlay ? "true" : "false"));
			out.append(";");
			// The spec's delay is written only when autoplay is on; otherwise the value is 0.
			// Example: autoPlay true with delay 2000 writes "var autoplayDelay = 2000".
			out.append("var autoplayDelay = "+(audioSpec.autoPlay ? audioSpec.delay : "0"));
			out.append(";");
			out.append("</script>");	
		}
		
		//AUDIO JS
		if (audioFound) 
		{
			out.append("<script>\n");
			out.append("\t\tvar player_audio_progressbar_is_touched = false;\n");
			out.append("\t\tvar isPlayingAudioInterval;\n");
			// initSound and pauseSound wrap jsSoundPlayer calls. pauseSound takes no argument and
			// uses the audioUrl global.
			out.append("\t\tfunction initSound(audioUrl) {\n");
			out.append("\t\t\tjsSoundPlayer.playNcSoundWithoutMC(audioUrl, false);\n");
			out.append("\t\t}\n");
			out.append("\t\tfunction playSound() {\n");
			out.append("\t\t\tjsSoundPlayer.play();\n");
			out.append("\t\t}\n");
			out.append("\t\tfunction pauseSound() {\n");
        	out.append("\t\t\tjsSoundPlayer.pauseNcSoundWithoutMC(audioUrl);\n");
        	out.append("\t\t}\n");
			out.append("\t</script>");	
		}
		
		// JS
		out.append("<script type=\"text/javascript\" src=\"");
		out.append(urls.build("/js/briravio/jquery.min.js", true));
		out.append("\"></script>\n");
		out.append("<script type=\"text/javascript\" src=\"");
		out.append(urls.build("/js/briravio/jquery.nicescroll.min.js", true));
		out.append("\"></script>\n");
		out.append("<script type=\"text/javascript\" src=\"");
		out.append(urls.build("/js/briravio/quo.min.js", true));
		out.append("\"></script>\n");
		out.append("<script type=\"text/javascript\" src=\"");
		out.append(urls.build("/js/briravio/idangerous.swiper.min.js", true));
		out.append("\"></script>\n");
		out.append("<script type=\"text/javascript\" src=\"");
		out.append(urls.build("/js/briravio/briravio.min.js", true));
		out.append("\"></script>\n");
		
		out.append("</head>\n");
		out.append("<body id=\"page_poi_start\" class=\"");
		// Without DisplaySettings the body gets fontSize_M as its size class.
		out.append((settings!=null ? settings.getBodyClass() : "fontSize_M")+" pagePOIStart"+" body_with_bottom_button_wrapper");
		out.append("\">\n");

		// wrapper stays open until just before the trailing scripts, while main_content closes
		// right after the article.
		out.append("<div class=\"wrapper\">\n");
		out.append("<div class=\"main_content\">\n");
			out.append("<div class=\"body_background_wrapper\">\n");
			out.append("<div class=\"body_background\">\n");
  			out.append("</div>\n");
    		out.append("</div>\n");

		// The header is written only when there is at least one slide.
		if (hasDiapo)
		{
    		out.append("<header>\n");
			
				if (hasDiapo) 
				{
					out.append("<div class=\"header_wrapper\">\n");
					out.append("<div class=\"swiper-container\" style=\"");
					// The padding-bottom percentage from getRatioPercent sizes the container's
					// height relative to its width.
					out.append("padding-bottom: "+getRatioPercent(M1Slides)+"%;");
					out.append("\">\n");
					//DEBUT ITERATION
					Iterator iterator = M1Slides.listIterator();
					out.append("<div class=\"swiper-wrapper\">\n");
					while(iterator.hasNext())
					{
						ImageItem imgItem = (ImageItem)iterator.next();						
						out.append("<div class=\"swiper-slide\">\n");
						// A legend block is written only for a non-empty legendText.
						if (imgItem.legendText != null && imgItem.legendText.length()!=0)
						{
							out.append("<div class=\"swiper-legende\">\n");
							out.append("<div class=\"swiper-legende-text\">");
							out.append(imgItem.legendText);
							out.append("</div>\n");
							out.append("</div>");
						}
						out.append("<img src=\"");
						out.append(imgItem.imageName);
						out.append("\">");
						out.append("</div>\n");
					}
					out.append("</div>\n");
					out.append("</div> \n");
					//FIN ITERATION
					out.append("<a class=\"swiper-loupe  icon-zoom-in\" ");
					// The zoom link is written whenever the header exists, and it opens the
					// fullscreen view.
					out.append("href=\"javascript:openDiaporamaFullscreen();\"");
					out.append(">\n");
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
		out.append("<div class=\"");
		// Without a header, the title wrapper gets the extra no-header class.
		out.append("page_title_wrapper"+(hasDiapo ? "" : " page_title_wrapper_no_header"));
		out.append("\">\n");
		out.append("<div class=\"page_title_text\">");
		out.append(tag1Text);
		out.append("</div>\n");
		
		if (tag6Text != null)
		{
			out.append("<div class=\"page_subtitle_text\">");
			out.append(tag6Text);
			out.append("</div>");
		}
		
		out.append("<div class=\"clear\"></div>\n");
		out.append("</div>\n");		

		// The border separator and the audio player exclude each other, so exactly one of them
		// appears.
		if (audioFound == false)
		{
			out.append("<div class=\"border\"></div>");
		}
		
		if (audioFound) 
		//
		// Audio
		//
		{
			out.append("<div class=\"player_audio_wrapper  player_audio_wrapper_show_text\">\n");
			out.append("<a class=\"player_audio_button  player_audio_button_play\" href=\"javascript:playPausePlayerAudio();\">\n");
			out.append("</a>\n");
			out.append("<div class=\"player_audio_progress_wrapper\">\n");
			out.append("<div class=\"player_audio_progress\">\n");
			out.append("<a class=\"player_audio_progress_text\" href=\"javascript:playPausePlayerAudio();\">");
			// The label is the spec's own label, or the "poi.audio" message when that is empty,
			// followed by the duration in parentheses. audioDuration is never null here, so with
			// no provider the label ends in " (?)".
			out.append((audioSpec.label != null && audioSpec.label.length() != 0 ? audioSpec.label : Messages.get("poi.audio")) + (audioDuration == null ? "" : " ("+audioDuration+")"));
			out.append("</a>\n");
			out.append("<div class=\"player_audio_progressbar_wrapper\">\n");
			out.append("<input type=\"range\" class=\"player_audio_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">\n");
			out.append("<div class=\"player_audio_progressbar_total\">\n");
			out.append("<div class=\"player_audio_progressbar_current\">\n");
			out.append("</div>\n");
			out.append("</div>\n");
			out.append("</div>\n");
			out.append("</div>\n");
			out.append("</div>\n");
			out.append("<div class=\"clear\">\n");
			out.append("</div>\n");
			out.append("</div>");
		}
		
		if (videoFound) 
		//
		// Video
		//
		{
			// Clicking the video block calls pv(), which is written after the wrapper when
			// videoFound is true.
			out.append("<a class=\"player_video_wrapper\" href=\"");
			out.append("javascript:pv()");
			out.append("\">\n");
			out.append("<div class=\"player_video_button  player_video_button_play\">\n");
			out.append("</div>\n");
			out.append("<div class=\"player_video_progress_wrapper\">\n");
			out.append("<div class=\"player_video_progress\">\n");
			out.append("<div class=\"player_video_progress_text\">");
			out.append((videoSpec.label != null && videoSpec.label.length() != 0 ? videoSpec.label : Messages.get("poi.video")) + (videoDuration == null ? "" : " ("+videoDuration+")"));
			out.append("</div>\n");
			out.append("</div>\n");
			out.append("</div>\n");
			out.append("<div class=\"clear\">\n");
			out.append("</div>\n");
			out.append("</a>");
		}
		
		// The map button line appears only when a map request was built.
		if (mapRequest != null)
		{
			out.append("<div class=\"button_line  button_line_1\">\n");
    		out.append("<div class=\"button_wrapper\">\n");
			out.append("<a class=\"button  button_text_only\"");
			out.append(" href=\"");
			// The request's url is placed inside the single-quoted argument of jsGo.go.
			out.append("javascript:jsGo.go('"+mapRequest.url+"')");
			out.append("\"");
			out.append(">\n");
			out.append("<div class=\"button_text\">");
			out.append(mapRequest.legend);
			out.append("</div>\n");
    		out.append("</a>\n");
    		out.append("</div>\n");
    		out.append("<div class=\"clear\"></div>\n");
    		out.append("</div>");
		}
		
		out.append("<div class=\"description\">");
		
		// A null description renders as an empty div.
		out.append((poi.getDescription() != null ? poi.getDescription() : ""));
		out.append("</div>\n");
		out.append("</article>\n");
		// This closes main_content. The bottom buttons, menus and fullscreen container come after
		// it but stay inside wrapper.
		out.append("</div> \n");
        
		// BOTTOM BUTTONS
		boolean buttonRetour = isAvailable();
		// The back button depends on isAvailable(), and the continue button on
		// hasInfo(nextRequest). The wrapper is written only if at least one of them shows.
		boolean buttonContinuer = hasInfo(nextRequest);
	
		if (buttonRetour || buttonContinuer)
		{	
		    // The wrapper starts hidden. The ready handler calls displayBottomButtonWrapperScroll
		    // with this page's body id.
		    out.append("<div class=\"bottom_button_wrapper hidden\">\n");
	        out.append("<div class=\"bottom_button_container\">\n");
	
	        if (buttonRetour)
	        {
	            out.append("<a class=\"bottom_button  bottom_button_retour\"");
	            out.append(" href=\"");
				out.append("javascript:jsGo.go('goBack')");
				out.append("\"");
	            out.append(">\n");
	            out.append("<div class=\"button_text_wrapper\">\n");
	            out.append("<div class=\"button_text\">");
	            out.append((Messages.get("button.back")));
	            out.append("</div>\n");
	            out.append("</div>\n");
	            out.append("</a>");	
	        }
	
	        if (buttonContinuer)
	        {
	            out.append("<a class=\"bottom_button  bottom_button_continuer\"");
	            out.append(" href=\"");
				out.append("javascript:jsGo.go('"+nextRequest.url+"')");
				out.append("\"");
	            out.append(">\n");
	            out.append("<div class=\"button_text_wrapper\">\n");
	            out.append("<div class=\"button_text\">");
	            out.append((Messages.get("button.continue")));
	            out.append("</div>\n");
	            out.append("</div>\n");
	            out.append("</a>");
	        }
	
	        out.append("</div>\n");
	        out.append("</div>");
		}
        
        //
        //		LATERAL MENU
        //
        
        out.append("<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"javascript:displayLateralMenu();\">\n");
		out.append("</a>\n");
		out.append("<nav class=\"lateral_menu\">\n");
		out.append("<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">");
		out.append(Messages.get("menu.title")); 
		out.append("</a>\n");
		out.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
		out.append("<div class=\"lateral_menu_content_wrapper\">\n");
		
			//HOME
			out.append("<a class=\"lateral_menu_item\"");
			// Home is always present, followed by a double border.
			out.append(" href=\"");
			out.append("javascript:jsGo.go('getWelcomePage')");
			out.append("\"");
			out.append(">\n");
			out.append("<div class=\"lateral_menu_item_img\">\n");
			out.append("<span class=\"icon-home\"></span>\n");
			out.append("</div>\n");
			out.append("<div class=\"lateral_menu_item_text\">");
			out.append(Messages.get("menu.home"));
			out.append("</div>\n");
			out.append("</a>\n");
			out.append("<div class=\"lateral_menu_double_border\">\n"); 
			out.append("</div>\n");
			
			
			//YOUR Path
			if (id != null || multiplePages == false)
			{
				out.append("<a class=\"lateral_menu_item\"");
				out.append(" href=\"");
				out.append("javascript:jsGo.go('getInfoFoi?id=" + (id != null ? id : pageManager.getPages()[0]) + "')");
				out.append("\"");
				out.append(">\n");
				out.append("<div class=\"lateral_menu_item_img\">\n");
				out.append("<span class=\"icon-location\"></span>\n");
				out.append("</div>\n");
				out.append("<div class=\"lateral_menu_item_text\">");
				out.append(Messages.get("menu.yourTour"));
				out.append("</div>\n");
				out.append("</a>");
			}
			
			if (id != null)
			{
				out.append("<div class=\"lateral_menu_simple_border\">\n");   
				out.append("</div>");
			}
			
			//STEPS
			if (id != null)
			{
				out.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\"");
				out.append(" href=\"");
				out.append("javascript:jsGo.go('getRoutePOIs')");
				out.append("\"");
				out.append(">\n");
				out.append("<div class=\"lateral_menu_item_img\">\n");
				out.append("<span class=\"icon-th-list\"></span>\n");
				out.append("</div>\n");
				out.append("<div class=\"lateral_menu_item_text\">");
				out.append(Messages.get("menu.steps"));
				out.append("</div>\n");
				out.append("</a>");
			}
			
			// The separator before the code, credits and stop items needs an id plus at least one
			// reason to follow. With no id, credits can still show but without this separator.
			if (id != null && (numberStore.hasKeysWithPrefix(id) || creditsId != null || hasStopRouteButton(session)))
			{
				out.append("<div class=\"lateral_menu_simple_border\">\n");   
				out.append("</div>");
			}
			
			//CODE
			if (id != null && numberStore.hasKeysWithPrefix(id)) 
			{
				out.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\"");
				out.append(" href=\"");
				out.append("javascript:jsGo.go('getPoiNumber')");
				out.append("\"");
				out.append(">\n");
				out.append("<div class=\"lateral_menu_item_img\">\n");
				out.append("<span class=\"icon-input-text\"></span>\n");
				out.append("</div>\n");
				out.append("<div class=\"lateral_menu_item_text\">");
				out.append(Messages.get("menu.enterCode"));
				out.append("</div>\n");
				out.append("</a>");
			}
			
			if (id != null && numberStore.hasKeysWithPrefix(id))
			{
				out.append("<div class=\"lateral_menu_simple_border\">\n");   
				out.append("</div>");
			}
			
			//CREDITS
			if (creditsId != null) 
			{
				out.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\"");
				out.append(" href=\"");
				out.append("javascript:jsGo.go('getInfoFoi?id=" + creditsId + "')");
				out.append("\"");
				out.append(">\n");
				out.append("<div class=\"lateral_menu_item_img\">\n");
				out.append("<span class=\"icon-info\"></span>\n");
				out.append("</div>\n");
				out.append("<div class=\"lateral_menu_item_text\">");
				out.append(Messages.get("menu.credits"));
				out.append("</div>\n");
				out.append("</a>");
			}
			
			
			// The separator and the stop-tour item use the same test, so hasStopRouteButton is
			// called twice.
			if (id != null && hasStopRouteButton(session)) 
				{
					out.append("<div class=\"lateral_menu_simple_border\">\n");   
					out.append("</div>");
				}
			
			//QUIT TOUR
			if (id != null && hasStopRouteButton(session)) 
				{
					out.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\"");
					out.append(" href=\"");
					// The stop link carries the search id as tourId.
					out.append("javascript:jsGo.go('getAlertStopTour?tourId=" + id + "')");
					out.append("\"");
					out.append(">\n");
					out.append("<div class=\"lateral_menu_item_img\">\n");
					out.append("<span class=\"icon-logout\"></span>\n");
					out.append("</div>\n");
					out.append("<div class=\"lateral_menu_item_text\">");
					out.append(Messages.get("menu.stopTour"));
					out.append("</div>\n");
					out.append("</a>");
				}
			
			out.append("<div class=\"lateral_menu_double_border\">\n"); 
			out.append("</div>\n");
			//MAP
			out.append("<a class=\"lateral_menu_item\"");
			out.append(" href=\"");
			out.append("javascript:jsGo.go('getMapIFoiList')");
			out.append("\"");
			out.append(">\n");
			out.append("<div class=\"lateral_menu_item_img\">\n");
			out.append("<span class=\"icon-map\"></span>\n");
			out.append("</div>\n");
			out.append("<div class=\"lateral_menu_item_text\">");
			out.append(Messages.get("menu.map"));
			out.append("</div>\n");
			out.append("</a>\n");
			
			out.append("<div class=\"lateral_menu_double_border\">\n"); 
			out.append("</div>\n");
			//THE TOURS
			if (multiplePages && id == null) 
			{
				out.append("<a class=\"lateral_menu_item\"");
				out.append(" href=\"");
				out.append("javascript:jsGo.go('getRoutes')");
				out.append("\"");
				out.append(">\n");
				out.append("<div class=\"lateral_menu_item_img\">\n");
				out.append("<span class=\"icon-list-current\"></span>\n");
				out.append("</div>\n");
				out.append("<div class=\"lateral_menu_item_text\">");
				out.append(Messages.get("menu.theTours"));
				out.append("</div>\n");
				out.append("</a>");
			}
			
			if (multiplePages && id == null) 
			{
				out.append("<div class=\"lateral_menu_double_border\">\n"); 
				out.append("</div>");
			}
			
			//ABOUT
			if (trackId != null)
			{
				out.append("<a class=\"lateral_menu_item\"");
				out.append(" href=\"");
				out.append("javascript:jsGo.go('getInfoFoi?id=" + trackId + "')");
				out.append("\"");
				out.append(">\n");
				out.append("<div class=\"lateral_menu_item_img\">\n");
				out.append("<span class=\"icon-copyright\"></span>\n");
				out.append("</div>\n");
				out.append("<div class=\"lateral_menu_item_text\">");
				out.append(Messages.get("menu.about"));
				out.append("</div>\n");
				out.append("</a>");
			}
			
			out.append("<div class=\"lateral_menu_double_border\">\n"); 
			out.append("</div>\n");
			
			//SHARE
			if (hasShare(session))
			{
				out.append("<a class=\"lateral_menu_item\"");
				out.append(" href=\"");
				out.append("javascript:shareDialog.show()");
				out.append("\"");
				out.append(">\n");
				out.append("<div class=\"lateral_menu_item_img\">\n");
				out.append("<span class=\"icon-share-android\"></span>\n");
				out.append("</div>\n");
				out.append("<div class=\"lateral_menu_item_text\">");
				out.append(Messages.get("menu.share"));
				out.append("</div>\n");
				out.append("</a>");
			}
			
			if (hasShare(session))
			{
				out.append("<div class=\"lateral_menu_double_border\">\n"); 
				out.append("</div>");
			}

			//FONT SIZE
			out.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
			out.append("<div class=\"lateral_menu_item_img\">\n");
			out.append("<span class=\"icon-fontsize\"></span>\n");
			out.append("</div>\n");
			out.append("<div class=\"lateral_menu_item_text\">\n");
			
			out.append("<a class=\"");
			// Each size link gets " active" when the current setting matches. With null settings
			// none is active, even though the body falls back to fontSize_M.
			out.append("lateral_menu_item_text_zoomM "+(settings != null && settings.getFontSize() == DisplaySettings.FontSize.M ? " active" : ""));
			out.append("\"");
			out.append(" href=\"");
			out.append("javascript:setCurrentBodyFontSize('M');");
			out.append("\"");
			out.append(">\n");
			out.append("\t\t\t\t\t\t\tA\n");
			out.append("\t\t\t\t\t\t\t</a>\n");
			
			
			out.append("<a class=\"");
			out.append("lateral_menu_item_text_zoomL "+(settings != null && settings.getFontSize() == DisplaySettings.FontSize.L ? " active" : ""));
			out.append("\"");
			out.append(" href=\"");
			out.append("javascript:setCurrentBodyFontSize('L');");
			out.append("\"");
			out.append(">\n");
			out.append("\t\t\t\t\t\t\tA\n");
			out.append("\t\t\t\t\t\t\t</a>\n");

			out.append("<a class=\"");
			out.append("lateral_menu_item_text_zoomXL "+(settings != null && settings.getFontSize() == DisplaySettings.FontSize.XL ? " active" : ""));
			out.append("\"");
			out.append(" href=\"");
			out.append("javascript:setCurrentBodyFontSize('XL');");
			out.append("\"");
			out.append(">\n");
			out.append("\t\t\t\t\t\t\tA\n");
			out.append("\t\t\t\t\t\t\t</a>\n");
			
			out.append("<div class=\"clear\"></div>\n");
			out.append("</div>\n");
			out.append("</div>\n");
			out.append("<div class=\"lateral_menu_double_border\">\n"); 
			out.append("</div>\n");
			
			//EXIT
			out.append("<a class=\"lateral_menu_item\"");
			out.append(" href=\"");
			out.append("javascript:app.displayExitDialog()");
			out.append("\"");
			out.append(">\n");
			out.append("<div class=\"lateral_menu_item_img\">\n");
			out.append("<span class=\"icon-power\"></span>\n");
			out.append("</div>\n");
			out.append("<div class=\"lateral_menu_item_text\">");
			out.append(Messages.get("menu.quit"));
			out.append("</div>\n");
			out.append("</a>\n");
			
			out.append("<div class=\"lateral_menu_briravio\">\n");
			out.append(Messages.get("menu.poweredByBriravio"));
			out.append("\n");
			out.append("<a class=\"logo_briravio\"");
			// getPoweredByUrl is called twice; a null result leaves the logo anchor without an
			// href.
			if (getPoweredByUrl(session) != null) 
			{
				out.append(" href=\"");
				out.append(getPoweredByUrl(session));
				out.append("\"");
			}
			out.append(">\n");
			out.append("</a>\n");
			out.append("<br>\n");
			out.append(Messages.get("menu.poweredByBriravio2"));
			out.append("\n");
			out.append("</div>\n");
			out.append("</div>\n");
			out.append("</div>\n");
			out.append("</nav>\n");
	
			out.append("<div class=\"lateral_menu_mask  display_none\">\n");
			out.append("</div>\n");
			out.append("<nav class=\"");
			// buildMainMenuClass receives the same nextRequest used for the forward item below.
			out.append(buildMainMenuClass(session, nextRequest));
			out.append("\">\n");
			
			//BACK
			out.append("<a class=\"main_menu_item  main_menu_item_1\"");
			out.append(" href=\"");
			out.append("javascript:jsGo.go('goBack')");
			out.append("\"");
			out.append(">\n");
			out.append("<span><i class=\"icon-left-open\"></i></span>\n");
			out.append("</a>\n");
			
			//STEPS
			out.append("<a class=\"main_menu_item  main_menu_item_2\"");
			// The steps item gets a link and label only with an id and hasShowSteps. Its
			// main_menu_2 class depends on id alone.
			if(id != null && hasShowSteps(session)) 
			{
				out.append(" href=\"");
				out.append("javascript:jsGo.go('getRoutePOIs')");
				out.append("\"");
			}
			out.append(">\n");
			out.append("<span>");
			out.append(id != null && hasShowSteps(session) ? Messages.get("bottomBar.steps") : "" );
			out.append("</span>\n");
			out.append("</a>\n");
			
			//MAP
			out.append("<a class=\"main_menu_item  main_menu_item_3\"");
			
			// The map item gets a link and label only when hasShowOnMap is true, although
			// main_menu_3 is always in the class list.
			if (hasShowOnMap(session))
			{
				out.append(" href=\"");
				out.append("javascript:jsGo.go('getMapIFoiList')");
				out.append("\"");
			}
			
			out.append(">\n");
			out.append("<span>");
			out.append(hasShowOnMap(session) ? Messages.get("bottomBar.map") : "" );
			out.append("</span>\n");
			out.append("</a>\n");
			
			//FORWARD
			out.append("<a class=\"main_menu_item  main_menu_item_4\"");
			// The forward item links to the next request under the same URL test that adds
			// main_menu_4.
			if (nextRequest != null && nextRequest.url != null) 
			{
				out.append(" href=\"");
				out.append("javascript:jsGo.go('"+nextRequest.url+"')");
				out.append("\"");
			}
			out.append(">\n");
			out.append("<span>");
			out.append(nextRequest != null && nextRequest.url != null ? "<i class=\"icon-right-open\"></i>" : "");
			out.append("</span>\n");
			out.append("</a>\n");
			
			out.append("<div class=\"clear\"></div>\n");
			out.append("</nav> \n");
		
		
		// The fullscreen container starts hidden, with an empty swiper-wrapper, unlike the header,
		// which lists its slides in markup. Its slide list goes only into buildFullscreenScript.
		if (M2Exists)
		{
			out.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
			out.append("<div class=\"swiper-wrapper\">"); 
			out.append("</div>\n");
			out.append("<div class=\"swiper-pagination\"></div>\n");
  			out.append("<a class=\"swiper-loupe  icon-zoom-out\" ");
			out.append("href=\"javascript:closeDiaporamaFullscreen();\"");
			out.append(">\n");
  			out.append("</a>\n"); 
	    	out.append("</div>");
		}
		
		// This closes wrapper; the remaining scripts sit directly in the body.
		out.append("</div>\n");
		
		if (videoFound) 
		{
			out.append("<script type=\"text/javascript\" language=\"JavaScript\">");
			// videoToPlay is a page global read by pv().
			out.append("var videoToPlay='" + videoSpec.url +"';");
			out.append("</script>");
		}
		
		//VIDEO
		if (videoFound) 
		{
			out.append("<script type=\"text/javascript\" language=\"JavaScript\">\n");
			out.append("\t\tfunction pv() { \n");
			// pv() pauses playing audio before starting the video, so both never play at once.
			out.append("\t\t\tif(jsSoundPlayer.isPlaying()) {\n");
			out.append("\t\t\t\tpauseSound();\n");
			out.append("\t\t\t}\n");
			out.append("\t\t\tvideoPlayer.playVideo(videoToPlay);\n");
			out.append("\t\t}\n");
			out.append("\t</script>");
		}
		
		if (videoFound && videoSpec.autoPlay) 
		{
			out.append("<script type=\"text/javascript\" language=\"JavaScript\">");
			int vdelay = videoSpec.delay;
			// Negative delays are clamped to 0. Example: -500 schedules pv() after 0, while 1500
			// stays 1500. The call is passed to setTimeout as a string.
			final int clampedDelay = vdelay < 0 ? 0 : vdelay;
			out.append("\n"+"setTimeout('pv()',"+new Integer(clampedDelay).toString()+");\n");
			out.append("</script>");
		}
		
		out.append("<script>\n");
		out.append("\t\t$(document).ready(function(){\n");
		// preventGhostClick(500) runs first in the ready handler.
		out.append("\t\t\tpreventGhostClick(500);\n");
		
			// hasDiapo, diapoDelai, hasFS and hasAudio are read here as JavaScript globals; no
			// Java value is inserted into this handler.
			out.append("\t\t\tif(hasDiapo) {\t\t\t\n");
			out.append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n");
			out.append("\t\t\t}\n");
			out.append("\t\t\tdisplayBottomButtonWrapperScroll('page_poi_start');\n");
			
			
			// The audio player setup and the progress bar bindings run only when hasAudio is true
			// in the page.
			out.append("\t\t\tif (hasAudio)\n");
			out.append("\t\t\t{\n");
			out.append("\t\t\t\tinitPlayerAudio(audioUrl);\n");
			out.append("\t\t\t\tgetMousePosition();\n");
			out.append("\t\t\t\tbindProgressbarTap();\n");
			out.append("\t\t\t}\n");
			// The menu, loupe and share bindings run on every page, whether or not those elements
			// were written.
			out.append("\t\t\tbindLateralMenuMaskTouch();\n");
			out.append("\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n");
			out.append("\t\t\tbindLateralMenuItemHover();\n");
			out.append("\t\t\tbindMainMenuHover();\n");
			out.append("\t\t\tbindLoupeHover();\n");
			out.append("\t\t\tbindButtonShareHover();\n");
				
		out.append("\t\t});\n");

		
		out.append("\t</script>\n");
		out.append("</body>\n");
		out.append("</html>\n");
		
		// Wraps the finished HTML together with the original request.
		return new NamedItem(out.toString(), inRequest);
	}
}
