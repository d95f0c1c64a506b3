/*
 * Renders a quiz point-of-interest page as one complete HTML document, built in a StringBuffer and
 * returned as a NamedItem. createComponent takes its collaborators from the ObjectList passed as
 * the tag: resource provider, two URL builders, display settings, session, page manager, duration
 * provider and the request parameter map. It then resolves the slideshow images, an optional
 * fullscreen slideshow, audio, video and the answer rows before writing any markup. Output follows
 * document order: head scripts, header slideshow, article with players, description and answer
 * buttons, lateral menu, bottom bar, and a closing ready script. Session values decide which menu
 * entries appear, and getMainMenuClass is shared with the bottom bar.
 */
package app.web.page;

import app.model.movie.DiaporamaArchive;
import app.attributes.AppAttributeKeys;
import app.core.Session;
import c.a.font.DisplaySettings;
import app.text.Messages;
import app.init.AppKeys;
import app.core.engine.tour.item.MediaItem;
import app.core.server.item.poi.PoiItem;
import app.media.DurationProvider;
import app.poi.PoiKeys;
import app.poinumber.NumberStore;
import app.model.PageRequest;
import app.resources.Component;
import app.resources.ItemFactory;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.tracking.Tracker;
import app.core.server.url.UrlBuilder;
import app.eldenor.PageManager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuizPageRenderer extends QuizAnswers {
	
	/**
	 * Builds the class list for the bottom navigation bar. With a tour id in the session the
	 * result is "main_menu  main_menu_1 main_menu_2 main_menu_3"; without one, main_menu_2 is left
	 * out. The same session key drives the tour entries of the lateral menu.
	 */
	public final String getMainMenuClass(Session session) {
		String tourId = (String)session.get(PoiKeys.searchKey);
		String cls = "main_menu " 
			+ " main_menu_1"
			+ (tourId != null ? " main_menu_2" : "")
			+ " main_menu_3";
		return cls;
	}
	
	@Override
	public Component createComponent(PageRequest request, ItemFactory.Tag tag) throws ResourceException
	{
		// The tag is used as a lookup of instances by class, and the request must be a PoiItem.
		// Either cast fails with ClassCastException before any output is built.
		ObjectList context = (ObjectList)tag;
		PoiItem i = (PoiItem)request;
		
		// Récupération des objets utiles
		ResourceProvider provider = (ResourceProvider)context.findInstance(ResourceProvider.class);
		// Two builders are in play: urlFactory, taken from the provider configuration, builds the
		// static css, js and default-image URLs, while urlBuilder from the context resolves
		// slideshow and media URLs.
		UrlBuilder urlFactory = provider.getConfiguration();
		UrlBuilder urlBuilder = (UrlBuilder)context.findInstance(UrlBuilder.class);
		 // Gestion de la taille des caractères
        DisplaySettings settings = (DisplaySettings) context.findInstance(DisplaySettings.class);
		
		// Holds the whole page; nothing is written out until the NamedItem is returned at the end.
		StringBuffer sb = new StringBuffer();

		// Récupération des informations utiles
		Session session = (Session)context.findInstance(Session.class);
		// A null value means the key is absent. tourId switches on most tour-related menu entries
		// and the bottom-bar steps item.
		String tourId = (String)session.get(PoiKeys.searchKey);
		// aboutId and creditsId each add one lateral menu entry linking to getInfoFoi with that
		// id.
		String aboutId = (String)session.get(AppKeys.trackKey);
		String creditsId = (String)session.get(AppKeys.zoomKey);

		PageManager pm = (PageManager)context.findInstance(PageManager.class);
		// Combined with tourId, this decides between the "your tour" entry and the "tours" list
		// entry in the lateral menu.
		boolean hasMultiplePages = pm.hasMultiplePages();
		
		// Only consulted when tourId is non-null, to check for keys prefixed with the tour id.
		NumberStore nstore = (NumberStore)session.get(AppAttributeKeys.FOI_LIST_KEY);
		
		// Récupère le fournisseur de durées 
		DurationProvider dp = (DurationProvider)context.findInstance(DurationProvider.class);
		
		// Infobulle
		String toolTip = i.getTitle();
		
		// Récupération des images !
		Map params = (Map)context.findInstance(Map.class);
		
		// Media slot 4 holds the header slideshow, with three outcomes. No file name means no
		// slideshow, and the default image is used further down. A name other than "diaporama.swf"
		// aborts rendering with ResourceException code 3. Otherwise the archive is looked up by
		// name and decoded from the media data, and a failed decode also aborts.
		MediaItem imgDiapoMedia = i.getMedia(4);
		DiaporamaArchive diaporama = null;
		if (imgDiapoMedia == null || imgDiapoMedia.getFileName() == null || imgDiapoMedia.getFileName().length() == 0) {
			// pas de diaporama
		} else if (!imgDiapoMedia.getFileName().equals("diaporama.swf")) {
			throw new ResourceException(3, "Fragment to display isn't a diaporama");
		} else {
			diaporama = provider.findMovie(imgDiapoMedia.getFileName());
			if (!diaporama.decode(imgDiapoMedia.getData())) {
				throw new ResourceException(3, 
                            "quizz diaporama can't be decoded");
			}
		}
		
		// Stays null when there is no slideshow, which sends control into the fallback below.
		List imageList = null;
		if (diaporama != null) {
			imageList = DiaporamaHelper.buildTranslatedImageList(diaporama, urlBuilder);
		}
		
		// Fallback for a missing slideshow or one that yields no images: a single default image,
		// 480 wide and 320 high at index 0. The header swiper therefore always gets at least one
		// slide.
		if (imageList == null || imageList.size() == 0) {
			imageList = new ArrayList(1);
			DiaporamaHelper.ImageItem ii = new DiaporamaHelper.ImageItem();
			ii.imageName = urlFactory.build("/images/quiz/quizz_defaut.jpg", true);
			ii.index = 0;
			ii.height = 320;
			ii.width = 480;
			imageList.add(ii);
		}
		
		// The 3000 default is kept for a single image. Only a list of more than one image reads
		// the slideshow pause time. That list can only come from buildTranslatedImageList, because
		// the fallback holds exactly one item, so diaporama is non-null there.
		int diapoDelay = 3000;
		if (imageList.size() > 1) {
			diapoDelay = DiaporamaHelper.getPauseTime(diaporama);
		}
		
		
		List imageListFS = null;
		// Media slot 14 holds the optional fullscreen slideshow. Unlike slot 4, a file name other
		// than "diaporama.swf" is ignored and hasFS stays false; only a failed decode throws.
		// hasFS gates the fullscreen scripts and the hidden fullscreen container near the end of
		// the page.
		MediaItem imgDiapoFsMedia = i.getMedia(14);
		boolean hasFS = false;
		if (imgDiapoFsMedia != null && imgDiapoFsMedia.getFileName() != null && imgDiapoFsMedia.getFileName().length() != 0 && imgDiapoFsMedia.getFileName().equals("diaporama.swf")) {
			DiaporamaArchive diaporamaFS = provider.findMovie(imgDiapoFsMedia.getFileName());
			if (!diaporamaFS.decode(imgDiapoFsMedia.getData())) {
				throw new ResourceException(3, 
                            "quizz diaporama fs can't be decoded");
			}			
			imageListFS = DiaporamaHelper.buildTranslatedImageList(diaporamaFS, urlBuilder);
			hasFS = true;
		}
		
		// A non-empty "onresume" or "gb" value counts as set, and an empty string counts as
		// absent. The "pushed" check further down only needs the key to be present.
		String value = (String)params.get("onresume");
		boolean onResume = (value != null && value.length() != 0); 
		value = (String)params.get("gb");
		boolean goingBack = (value != null && value.length() != 0);
		
				
		// Détermination de la présence d'un son
		DiaporamaHelper.AudioSpec audioSpec = getAudioSpec(i, 2, true);
		boolean hasSound = audioSpec != null && urlBuilder.build(audioSpec.url, true) != null;
		// Stays "?" when there is no sound or no duration provider in the context, so the player
		// label then reads for example "Audio (?)".
		String soundDuration = "?";
		if (hasSound && dp != null) {
			int duration = dp.getDuration(urlBuilder.build(audioSpec.url, true));
			soundDuration = formatDuration(duration);
		}
		
		// A resumed page is rendered with audio autoplay off. Video autoplay is turned off both on
		// resume and when going back, so the delayed pv() call at the end of the page is not
		// written in those cases.
		if (onResume && hasSound) {
			audioSpec.autoPlay = false;
		}
		
		// Détermination de la présence d'une vidéo
		DiaporamaHelper.AudioInfo audioVideoSpec = getAudioInfo(i, 3);
		boolean hasVideo = audioVideoSpec != null && urlBuilder.build(audioVideoSpec.url, true) != null;
		String videoDuration = "?";
		if (hasVideo && dp != null) {
			int duration = dp.getDuration(urlBuilder.build(audioVideoSpec.url, true));
			videoDuration = formatDuration(duration);
		}
		
		if (hasVideo && (onResume || goingBack)) {
			audioVideoSpec.autoPlay = false;
		}
				
		
		
		// Tracking fires only for a page reached by a push and moving forward: "pushed" present
		// and neither "onresume" nor "gb" set. It happens before any HTML is written.
		if (params.get("pushed") != null && !onResume && !goingBack) {
			Tracker.track(getPushSoundUrl(i, provider, tourId, context));
		}
		// Each row holds the target passed to jsGo.go at [0] and the button text at [1]. Rows 0
		// and 1 are always read, row 2 only when there are more than two, and any further rows are
		// not rendered.
		String[][] answers = buildAnswers(i, context);

		sb.append("<!doctype html>\n");
		sb.append("<html lang=\"fr\">\n");
		sb.append("<head>\n");
		sb.append("<meta charset=\"UTF-8\">\n");
		sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		sb.append("<link type=\"text/css\" href=\"").append(urlFactory.build("/css/briravio/reset.min.css", true)).append("\" rel=\"stylesheet\">\n");
		sb.append("<link type=\"text/css\" href=\"").append(urlFactory.build("/css/briravio/layout.min.css", true)).append("\" rel=\"stylesheet\">\n");
		sb.append("<link type=\"text/css\" href=\"").append(urlFactory.build("/css/theme/theme.min.css", true)).append("\" rel=\"stylesheet\">\n");
		// The ready handler at the end reads hasDiapo, hasFS, hasAudio and diapoDelai, so these
		// head scripts run first. The first argument is always true, whether a real slideshow was
		// found or the default image is shown.
		sb.append("<script>").append(buildFlagsScript(true, hasFS, hasSound)).append("</script>\n");
		sb.append("<script>").append(buildDiaporamaScript(imageList, diapoDelay)).append("</script>");
		// Fullscreen globals come first, and the generated fullscreen script follows in the next
		// block, both under the same hasFS condition.
		if (hasFS) {
			sb.append("<script>\n");
			sb.append("\t\tvar swiperFull;\n");
			sb.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n");
			sb.append("\t\tvar isFullLegendeDisplayed = true;\n");
			sb.append("\t\tvar isFullLegendeToggleClicked = false;\n");
			sb.append("\t\tvar isFullDiaporamaBeingDisplayed = false;\n");
			sb.append("\t\tvar buttonLegendeText = \"L\u00e9gende\";\n");
			sb.append("\t</script>");
		}
		if (hasFS) {
			sb.append("<script>").append(buildFullscreenScript(imageListFS)).append("</script>");
		}
		// Global flag for the lateral menu state, declared before the library scripts load.
		sb.append("<script>\n");
		sb.append("\t\tvar lateral_menu_is_open = false;\n");
		sb.append("\t</script>\n");
		sb.append("<script>");
		// Maps 'fontSize_M' and 'fontSize_L' to their setters. Any other value, including
		// 'fontSize_XL', selects XL, and the argument is returned unchanged.
		sb.append("function setBodyFontSize(fontSize)\t");
		sb.append("{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); } return fontSize; }");
		sb.append("</script>\n");
		// autoplayDelay is written as 0 whenever autoplay is off, whatever delay the spec holds.
		// audioUrl is the raw spec URL, not the built one used for hasSound and the duration.
		if (hasSound) {
			sb.append("<script>");
			sb.append("var audioUrl='").append(audioSpec.url).append("';");
			sb.append("var autoplayAudio = ").append(audioSpec.autoPlay ? "true" : "false").append(";");
			sb.append("var autoplayDelay = ").append(audioSpec.autoPlay ? audioSpec.delay : 0).append(";");
			sb.append("</script>");
		}
		// Player helpers used by the page controls; pauseSound is also called from pv() before a
		// video starts.
		if (hasSound) {
			sb.append("<script>\n");
			sb.append("\t\tvar player_audio_progressbar_is_touched = false;\n");
			sb.append("\t\tvar isPlayingAudioInterval;\n");
			sb.append("\t\tfunction initSound(audioUrl) {\n");
			sb.append("\t\t\tjsSoundPlayer.playNcSoundWithoutMC(audioUrl, false);\n");
			sb.append("\t\t}\n");
			sb.append("\t\tfunction playSound() {\n");
			sb.append("\t\t\tjsSoundPlayer.play();\n");
			sb.append("\t\t}\n");
			sb.append("\t\tfunction pauseSound() {\n");
			sb.append("\t\t\tjsSoundPlayer.pauseNcSoundWithoutMC(audioUrl);\n");
			sb.append("\t\t}\n");
			sb.append("\t</script>");
		}		
		// Library scripts load after the inline scripts. The inline code only declares globals and
		// functions, and its calls wait for the ready handler.
		sb.append("<script type=\"text/javascript\" src=\"").append(urlFactory.build("/js/briravio/jquery.min.js", true)).append("\"></script>\n");
		sb.append("<script type=\"text/javascript\" src=\"").append(urlFactory.build("/js/briravio/jquery.nicescroll.min.js", true)).append("\"></script>\n");
		sb.append("<script type=\"text/javascript\" src=\"").append(urlFactory.build("/js/briravio/quo.min.js", true)).append("\"></script>\n");
		sb.append("<script type=\"text/javascript\" src=\"").append(urlFactory.build("/js/briravio/idangerous.swiper.min.js", true)).append("\"></script>\n");
		sb.append("<script type=\"text/javascript\" src=\"").append(urlFactory.build("/js/briravio/briravio.min.js", true)).append("\"></script>\n");
		sb.append("</head>\n");
		// Falls back to "fontSize_M" when no DisplaySettings is in the context; "pageQuiz" is
		// always appended.
		sb.append("<body class=\"").append((settings!=null? settings.getBodyClass() : "fontSize_M") + " pageQuiz").append("\">\n");
		sb.append("<div class=\"wrapper\">\n");
		sb.append("<div class=\"main_content\">\n");
		sb.append("<div class=\"body_background_wrapper\">\n");
		sb.append("<div class=\"body_background\">\n");
		sb.append("</div>\n");
		sb.append("</div>\n");
		sb.append("<header>\n");
		sb.append("<div class=\"header_wrapper\">\n");
		sb.append("<div class=\"swiper-container\" style=\"");
		// The padding-bottom percentage is derived from the image list and reserves the header
		// height before the images load.
		sb.append("padding-bottom: " + getRatioPercent(imageList) + "%;");
		sb.append("\">\n");
		sb.append("<div class=\"swiper-wrapper\">\n");
		// One slide per image, in list order. A legend block is written only for a non-empty
		// legendText.
		for (Iterator it = imageList.listIterator(); it.hasNext(); ) {
			DiaporamaHelper.ImageItem ii = (DiaporamaHelper.ImageItem)it.next();
			sb.append("<div class=\"swiper-slide\">\n");
			
			if (ii.legendText != null && ii.legendText.length() != 0) {
				sb.append("<div class=\"swiper-legende\">\n");
				sb.append("<div class=\"swiper-legende-text\">");
				sb.append(ii.legendText);
				sb.append("</div>\n");
				sb.append("</div>");
			}
			
			sb.append("<img src=\"");
			sb.append(ii.imageName);
			sb.append("\">");
			sb.append("</div>\n");
			
		}
		sb.append("</div>\n");
		sb.append("</div> \n");
		sb.append("<a class=\"swiper-loupe  icon-zoom-in\" href=\"javascript:openDiaporamaFullscreen();\">\n");
		sb.append("</a>\n");
		sb.append("<div class=\"swiper-pagination\">\n");
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("</div>\n");
		sb.append("</div>");
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("</header>");
		sb.append("<article>\n");
		sb.append("<div class=\"");
		sb.append("page_title_wrapper");
		sb.append("\">\n");
		sb.append("<div class=\"page_title_text\">");
		// The page title is the item title captured earlier as toolTip.
		sb.append(toolTip);
		sb.append("</div>\n");
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("</div>\n");
		// A plain border separates title and description only when no audio player takes that
		// place.
		if (!hasSound) {
			sb.append("<div class=\"border\"></div>");
		}
		if (hasSound) {		
			sb.append("<div class=\"player_audio_wrapper  player_audio_wrapper_show_text\">\n");
			sb.append("<a class=\"player_audio_button  player_audio_button_play\" href=\"javascript:playPausePlayerAudio();\">\n");
			sb.append("</a>\n");
			sb.append("<div class=\"player_audio_progress_wrapper\">\n");
			sb.append("<div class=\"player_audio_progress\">\n");
			// The label falls back to the "poi.audio" message when the spec label is null or
			// empty, and the duration follows in parentheses.
			sb.append("<a class=\"player_audio_progress_text\" href=\"javascript:playPausePlayerAudio();\">").append(audioSpec.label != null && audioSpec.label.length() != 0 ? audioSpec.label : Messages.get("poi.audio")).append(soundDuration == null ? "" : (" (" + soundDuration + ")")).append("</a>\n");
			sb.append("<div class=\"player_audio_progressbar_wrapper\">\n");
			sb.append("<input type=\"range\" class=\"player_audio_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">\n");
			sb.append("<div class=\"player_audio_progressbar_total\">\n");
			sb.append("<div class=\"player_audio_progressbar_current\">\n");
			sb.append("</div>\n");
			sb.append("</div>\n");
			sb.append("</div>\n");
			sb.append("</div>\n");
			sb.append("</div>\n");
			sb.append("<div class=\"clear\">\n");
			sb.append("</div>\n");
			sb.append("</div>");
		}
		
		if (hasVideo) {
			// The link calls pv(), which is defined in the video scripts at the end of the body.
			sb.append("<a class=\"player_video_wrapper\" href=\"").append("javascript:pv()").append("\">\n");
			sb.append("<div class=\"player_video_button  player_video_button_play\">\n");
			sb.append("</div>\n");
			sb.append("<div class=\"player_video_progress_wrapper\">\n");
			sb.append("<div class=\"player_video_progress\">\n");
			// Same label rule as audio, with the "poi.video" message as fallback.
			sb.append("<div class=\"player_video_progress_text\">").append(audioVideoSpec.label != null && audioVideoSpec.label.length() != 0 ? audioVideoSpec.label : Messages.get("poi.video")).append(videoDuration != null ? (" (" + videoDuration + ")") : "").append("</div>\n");
			sb.append("</div>\n");
			sb.append("</div>\n");
			sb.append("<div class=\"clear\">\n");
			sb.append("</div>\n");
			sb.append("</a>");
		}
		
		sb.append("<div class=\"description\">");
		// A null description gives an empty div rather than the text "null".
		sb.append(i.getDescription() != null ? i.getDescription() : "");
		sb.append("</div>\n");
		
		//selection du quiz 
		
		sb.append("<div class=\"button_quiz_wrapper\">\n");
		// Answer buttons carry hard-coded letters A, B and C; each link sends its row's target to
		// jsGo.go.
		sb.append("<div class=\"button_line  button_line_1\">\n");
		sb.append("<div class=\"button_wrapper\">\n");
		sb.append("<a class=\"button  button_quiz\" href=\"").append("javascript:jsGo.go('"+answers[0][0]+"')").append("\">\n");
		sb.append("<div class=\"button_quiz_number\">\n");
    	sb.append("\t\t\t\t\t\t\t\t\tA\n");
		sb.append("\t\t\t\t\t\t\t\t").append("</div>\n");
		sb.append("<div class=\"button_text\">").append(answers[0][1]).append("</div>\n");
		sb.append("</a>\n");
		sb.append("</div>\n");
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("</div>\n");
		sb.append("<div class=\"button_line  button_line_1\">\n");
		sb.append("<div class=\"button_wrapper\">\n");
		sb.append("<a class=\"button  button_quiz\" href=\"").append("javascript:jsGo.go('"+answers[1][0]+"')").append("\">\n");
		sb.append("<div class=\"button_quiz_number\">\n");
    	sb.append("\t\t\t\t\t\t\t\t\tB\n");
		sb.append("\t\t\t\t\t\t\t\t").append("</div>\n");
		sb.append("<div class=\"button_text\">").append(answers[1][1]).append("</div>\n");
		sb.append("</a>\n");
		sb.append("</div>\n");
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("</div>\n");
		// The third button, C, appears only for a quiz with more than two answers.
		if (answers.length > 2) {
			sb.append("<div class=\"button_line  button_line_1\">\n");
			sb.append("<div class=\"button_wrapper\">\n");
			sb.append("<a class=\"button  button_quiz\" href=\"").append("javascript:jsGo.go('"+answers[2][0]+"')").append("\">\n");
			sb.append("<div class=\"button_quiz_number\">\n");
	    	sb.append("\t\t\t\t\t\t\t\t\tC\n");
			sb.append("\t\t\t\t\t\t\t\t").append("</div>\n");
			sb.append("<div class=\"button_text\">").append(answers[2][1]).append("</div>\n");
			sb.append("</a>\n");
			sb.append("</div>\n");
			sb.append("<div class=\"clear\"></div>\n");
			sb.append("</div>");
		}
		
		
		// Closes the quiz button wrapper, then the article, then main_content.
		sb.append("</div>\n");
		sb.append("</article>\n");
		sb.append("</div> \n");
		sb.append("<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"javascript:displayLateralMenu();\">\n");
		sb.append("</a>\n");
		sb.append("<nav class=\"lateral_menu\">\n");
		sb.append("<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">").append(Messages.get("menu.title")).append("</a>\n");
		sb.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
		sb.append("<div class=\"lateral_menu_content_wrapper\">\n");
		sb.append("<a class=\"lateral_menu_item\" href=\"").append("javascript:jsGo.go('getWelcomePage')").append("\">\n");
		sb.append("<div class=\"lateral_menu_item_img\">\n");
		sb.append("<span class=\"icon-home\"></span>\n");
		sb.append("</div>\n");
		sb.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.home")).append("</div>\n");
		sb.append("</a>\n");
		sb.append("<div class=\"lateral_menu_double_border\">\n");
		sb.append("</div>\n");
		// The "your tour" entry appears when a tour is active or the site has a single page. Its
		// id is tourId, else the first of pm.getPages(). With no tour and one page, it links to
		// getInfoFoi with that first page id. With several pages and no tour it is omitted, and
		// the "tours" entry below appears instead.
		if (tourId != null || !hasMultiplePages) {
			sb.append("<a class=\"lateral_menu_item\" href=\"").append("javascript:jsGo.go('getInfoFoi?id=" + (tourId != null ? tourId : pm.getPages()[0]) + "')").append("\">\n");
			sb.append("<div class=\"lateral_menu_item_img\">\n");
			sb.append("<span class=\"icon-location\"></span>\n");
			sb.append("</div>\n");
			sb.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.yourTour")).append("</div>\n");
			sb.append("</a>");
		}
		
		// The steps sub-item and its border appear only while a tour is active.
		if (tourId != null) {
			sb.append("<div class=\"lateral_menu_simple_border\">\n");
			sb.append("</div>");
		}
		if (tourId != null) {		
			sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"").append("javascript:jsGo.go('getRoutePOIs')").append("\">\n");
			sb.append("<div class=\"lateral_menu_item_img\">\n");
			sb.append("<span class=\"icon-th-list\"></span>\n");
			sb.append("</div>\n");
			sb.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.steps")).append("</div>\n");
			sb.append("</a>");
		}
		
		// The border is written when a tour is active and at least one of the code, credits or
		// stop-tour conditions holds.
		if (tourId != null && (nstore.hasKeysWithPrefix(tourId) || creditsId != null || DiaporamaHelper.hasStopRouteButton(session))) {
			sb.append("<div class=\"lateral_menu_simple_border\">\n");
			sb.append("</div>");
		}
		// The code entry and its trailing border both need an active tour and stored numbers
		// prefixed with the tour id.
		if (tourId != null && nstore.hasKeysWithPrefix(tourId)) {		
			sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"").append("javascript:jsGo.go('getPoiNumber')").append("\">\n");
			sb.append("<div class=\"lateral_menu_item_img\">\n");
			sb.append("<span class=\"icon-input-text\"></span>\n");
			sb.append("</div>\n");
			sb.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.enterCode")).append("</div>\n");
			sb.append("</a>");
		}
		
		
		if (tourId != null && nstore.hasKeysWithPrefix(tourId)) {
			sb.append("<div class=\"lateral_menu_simple_border\">\n");
			sb.append("</div>");
		}
		
		// The credits entry depends only on creditsId, not on an active tour.
		if (creditsId != null) {
			sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"").append("javascript:jsGo.go('getInfoFoi?id=" + creditsId + "')").append("\">\n");
			sb.append("<div class=\"lateral_menu_item_img\">\n");
			sb.append("<span class=\"icon-info\"></span>\n");
			sb.append("</div>\n");
			sb.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.credits")).append("</div>\n");
			sb.append("</a>");
		}
		
		// The stop-tour entry and its border both need an active tour and the stop button setting;
		// the tour id is passed to getAlertStopTour.
		if (tourId != null && DiaporamaHelper.hasStopRouteButton(session)) {
			sb.append("<div class=\"lateral_menu_simple_border\">\n");
			sb.append("</div>");
		}
		if (tourId != null && DiaporamaHelper.hasStopRouteButton(session)) {
			sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"").append("javascript:jsGo.go('getAlertStopTour?tourId=" + tourId + "')").append("\">\n");
			sb.append("<div class=\"lateral_menu_item_img\">\n");
			sb.append("<span class=\"icon-logout\"></span>\n");
			sb.append("</div>\n");
			sb.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.stopTour")).append("</div>\n");
			sb.append("</a>");
		}
		sb.append("<div class=\"lateral_menu_double_border\">\n");
		sb.append("</div>\n");
		// The map entry is written unconditionally, unlike the map item of the bottom bar.
		sb.append("<a class=\"lateral_menu_item\" href=\"").append("javascript:jsGo.go('getMapIFoiList')").append("\">\n");
		sb.append("<div class=\"lateral_menu_item_img\">\n");
		sb.append("<span class=\"icon-map\"></span>\n");
		sb.append("</div>\n");
		sb.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.map")).append("</div>\n");
		sb.append("</a>\n");
		sb.append("<div class=\"lateral_menu_double_border\">\n");
		sb.append("</div>\n");
		// The tour list entry and its border appear only with several pages and no active tour.
		if (hasMultiplePages && tourId == null) {
			sb.append("<a class=\"lateral_menu_item\" href=\"").append("javascript:jsGo.go('getRoutes')").append("\">\n");
			sb.append("<div class=\"lateral_menu_item_img\">\n");
			sb.append("<span class=\"icon-list-current\"></span>\n");
			sb.append("</div>\n");
			sb.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.theTours")).append("</div>\n");
			sb.append("</a>");
		}
		if (hasMultiplePages && tourId == null) {
			sb.append("<div class=\"lateral_menu_double_border\">\n");
			sb.append("</div>");
		}
		// The about entry is written whenever the session holds an about id.
		if (aboutId != null) {
			sb.append("<a class=\"lateral_menu_item\" href=\"").append("javascript:jsGo.go('getInfoFoi?id=" + aboutId + "')").append("\">\n");
			sb.append("<div class=\"lateral_menu_item_img\">\n");
			sb.append("<span class=\"icon-copyright\"></span>\n");
			sb.append("</div>\n");
			sb.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.about")).append("</div>\n");
			sb.append("</a>");
		}
		sb.append("<div class=\"lateral_menu_double_border\">\n");
		sb.append("</div>\n");
		// The share entry and its border are both gated by the same share check.
		if (DiaporamaHelper.hasShare(session)) {
			sb.append("<a class=\"lateral_menu_item\" href=\"").append("javascript:shareDialog.show()").append("\">\n");
			sb.append("<div class=\"lateral_menu_item_img\">\n");
			sb.append("<span class=\"icon-share-android\"></span>\n");
			sb.append("</div>\n");
			sb.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.share")).append("</div>\n");
			sb.append("</a>");
		}
		if (DiaporamaHelper.hasShare(session)) {
			sb.append("<div class=\"lateral_menu_double_border\">\n");
			sb.append("</div>");
		}
		
		sb.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
		sb.append("<div class=\"lateral_menu_item_img\">\n");
		sb.append("<span class=\"icon-fontsize\"></span>\n");
		sb.append("</div>\n");
		sb.append("<div class=\"lateral_menu_item_text\">\n");
		// The link matching the current font size gets " active". Without settings no link is
		// marked.
		sb.append("<a class=\"").append("lateral_menu_item_text_zoomM " + (settings != null && settings.getFontSize() == DisplaySettings.FontSize.M ? " active" : "")).append("\" href=\"javascript:setCurrentBodyFontSize('M');\">\n");
    	sb.append("\t\t\t\t\t\t\tA\n");
    	sb.append("\t\t\t\t\t\t\t</a>\n");
    	sb.append("<a class=\"").append("lateral_menu_item_text_zoomL " + (settings != null && settings.getFontSize() == DisplaySettings.FontSize.L ? " active" : "")).append("\" href=\"javascript:setCurrentBodyFontSize('L');\">\n");
    	sb.append("\t\t\t\t\t\t\tA\n");
    	sb.append("\t\t\t\t\t\t\t</a>\n");
    	sb.append("<a class=\"").append("lateral_menu_item_text_zoomXL " + (settings != null && settings.getFontSize() == DisplaySettings.FontSize.XL ? " active" : "")).append("\" href=\"javascript:setCurrentBodyFontSize('XL');\">\n");
    	sb.append("\t\t\t\t\t\t\tA\n");
    	sb.append("\t\t\t\t\t\t\t</a>\n");
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("</div>\n");
		sb.append("</div>\n");
		sb.append("<div class=\"lateral_menu_double_border\">\n");
		sb.append("</div>\n");
		sb.append("<a class=\"lateral_menu_item\" href=\"").append("javascript:app.displayExitDialog()").append("\">\n");
		sb.append("<div class=\"lateral_menu_item_img\">\n");
		sb.append("<span class=\"icon-power\"></span>\n");
		sb.append("</div>\n");
		sb.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.quit")).append("</div>\n");
		sb.append("</a>\n");
		sb.append("<div class=\"lateral_menu_briravio\">\n");
		sb.append(Messages.get("menu.poweredByBriravio")).append("\n");
		sb.append("<a class=\"logo_briravio\"");
		// The logo gets an href only when a powered-by URL is configured; otherwise the anchor is
		// written without one.
		if (DiaporamaHelper.getPoweredByUrl(session) != null) {
			sb.append(" href=\"");
			sb.append(DiaporamaHelper.getPoweredByUrl(session));
			sb.append("\"");
		}
		sb.append(">\n");
		sb.append("</a>\n");
		sb.append("<br>\n");
		sb.append(Messages.get("menu.poweredByBriravio2")).append("\n");
		sb.append("</div>\n");
		sb.append("</div>\n");
		sb.append("</div>\n");
		sb.append("</nav>\n");
		sb.append("<div class=\"lateral_menu_mask  display_none\">\n");
		sb.append("</div>\n");
		// The bar class comes from getMainMenuClass, so its main_menu_2 part follows the same tour
		// condition as the items below.
		sb.append("<nav class=\"").append(getMainMenuClass(session)).append("\">\n");
		sb.append("<a class=\"main_menu_item  main_menu_item_1\" href=\"").append("javascript:jsGo.go('goBack')").append("\">\n");
		sb.append("<span><i class=\"icon-left-open\"></i></span>\n");
		sb.append("</a>\n");
		// The steps item gets an href and a label only with an active tour and steps enabled.
		// Otherwise an empty anchor still holds its slot, which keeps four items in the bar.
		sb.append("<a class=\"main_menu_item  main_menu_item_2\"").append(tourId != null && hasShowSteps(session) ? (" href=\"" + "javascript:jsGo.go('getRoutePOIs')" + "\"") : "").append(">\n");
		sb.append("<span>").append(tourId != null && hasShowSteps(session) ? Messages.get("bottomBar.steps") : "").append("</span>\n");
		sb.append("</a>\n");
		// The map item is enabled only when the session allows showing on the map; otherwise it
		// stays an empty anchor.
		sb.append("<a class=\"main_menu_item  main_menu_item_3\"").append(DiaporamaHelper.hasShowOnMap(session) ? (" href=\"" + "javascript:jsGo.go('getMapIFoiList')" + "\"") : "").append(">\n");
		sb.append("<span>").append(DiaporamaHelper.hasShowOnMap(session) ? Messages.get("bottomBar.map") : "").append("</span>\n");
		sb.append("</a>\n");
		// The fourth slot is always empty.
		sb.append("<a class=\"main_menu_item  main_menu_item_4\">\n");
		sb.append("<span></span>\n");
		sb.append("</a>\n");
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("</nav> \n");
		if (hasFS) {
			// The fullscreen container starts hidden and empty. Its slides and pagination are
			// filled client-side from the fullscreen script written in the head.
			sb.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
			sb.append("<div class=\"swiper-wrapper\"></div>\n");
			sb.append("<div class=\"swiper-pagination\"></div>\n");
			sb.append("<a class=\"swiper-loupe  icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen();\">\n");
			sb.append("</a>\n");
			sb.append("</div>");
		}
		// Closes the outer wrapper; the video scripts and the ready script follow it inside body.
		sb.append("</div>\n");
		
		//VIDEO
		
		if (hasVideo) {
			sb.append("<script type=\"text/javascript\" language=\"JavaScript\">");
			// videoToPlay holds the raw spec URL, matching how audioUrl is written for audio.
			sb.append("var videoToPlay='"+audioVideoSpec.url+"';");
			sb.append("</script>");
		}
		
		if (hasVideo) {
			sb.append("<script type=\"text/javascript\" language=\"JavaScript\">\n");
			// pv() pauses any playing audio before starting the video, so the two players do not
			// play at once.
			sb.append("\t\tfunction pv() { \n");
			sb.append("\t\t\tif(jsSoundPlayer.isPlaying()) {\n");
			sb.append("\t\t\t\tpauseSound();\n");
			sb.append("\t\t\t}\n");
			sb.append("\t\t\tvideoPlayer.playVideo(videoToPlay);\n");
			sb.append("\t\t}\n");
			sb.append("\t</script>");
		}
		
		// A negative delay is clamped to zero. For example, a delay of -5 writes
		// setTimeout('pv()',0), and a delay of 2000 writes setTimeout('pv()',2000).
		if (hasVideo && audioVideoSpec.autoPlay) {
			sb.append("<script type=\"text/javascript\" language=\"JavaScript\">");
			sb.append("\nsetTimeout('pv()',").append(new Integer((audioVideoSpec.delay >= 0 ? audioVideoSpec.delay : 0)).toString()).append(");\n");
			sb.append("</script>");
		}
		
		// Script de fin ! 
		sb.append("<script>\n");
		// Runs after the libraries load. The slideshow is initialised only when hasDiapo is set
		// and the audio player only when hasAudio is set; the menu and hover bindings always run.
		sb.append("\t\t$(document).ready(function(){\n");
		sb.append("\t\t\tpreventGhostClick(500);\n");
		sb.append("\t\t\tif(hasDiapo) {\t\t\t\n");
		sb.append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t\tif (hasAudio)\n");
		sb.append("\t\t\t{\n");
		sb.append("\t\t\t\tinitPlayerAudio(audioUrl);\n");
		sb.append("\t\t\t\tgetMousePosition();\n");
		sb.append("\t\t\t\tbindProgressbarTap();\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t\tbindLateralMenuMaskTouch();\n");
		sb.append("\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n");
		sb.append("\t\t\tbindLateralMenuItemHover();\n");
		sb.append("\t\t\tbindMainMenuHover();\n");
		sb.append("\t\t\tbindLoupeHover();\n");
		sb.append("\t\t\tbindButtonShareHover();\n");
		sb.append("\t\t\tbindButtonHover();\n");
		sb.append("\t\t});\n");
		sb.append("\t</script>\n");
		sb.append("</body>\n");
		sb.append("</html>\n");
		

        // The generated HTML is paired with the original request.
        return new NamedItem(sb.toString(), request);
	}

}
