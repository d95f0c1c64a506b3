/*
 * Renders one point-of-interest page as a single HTML string and returns it wrapped in a
 * NamedItem. It takes its helpers from the tag's object list and its tour state from the session.
 * It decodes up to two slideshow archives, resolves audio and video media with their durations,
 * and builds four navigation requests. It then appends head, inline scripts, body content, bottom
 * buttons, lateral menu, main menu and closing scripts to one StringBuffer, in document order.
 * Navigation wishes read from the extras map turn off autoplay and push tracking. mainMenuClass
 * derives the bottom bar's CSS classes from the same session search key and map request.
 */
package app.web.page;

import app.attributes.AppAttributeKeys;
import app.core.Session;
import app.model.PageRequest;
import app.model.movie.DiaporamaArchive;
import app.core.engine.tour.item.MediaItem;
import app.core.server.item.poi.PoiItem;
import app.core.server.url.UrlBuilder;
import c.a.font.DisplaySettings;
import app.init.AppKeys;
import app.media.DurationProvider;
import app.poi.PoiKeys;
import app.poinumber.NumberStore;
import app.resources.Component;
import app.resources.ItemFactory;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.text.Messages;
import app.tracking.Tracker;
import app.eldenor.PageManager;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Relies on helpers inherited from DiaporamaHelper for image lists, media specs, navigation
 * requests and generated script fragments, so changes to their output shape the markup assembled
 * here.
 */
public class PoiNavigationPage extends DiaporamaHelper {

	/**
	 * Needs a PoiItem request and an ObjectList tag; any other runtime type fails with
	 * ClassCastException before any output is built. A slideshow archive that fails to decode
	 * throws ResourceException, so a bad archive aborts the whole page instead of rendering it
	 * without images.
	 */
	@Override
	public Component createComponent(PageRequest pageRequest, ItemFactory.Tag tag)
			throws ResourceException
	{
		// The object list works as a lookup by class. The ResourceProvider, Session, PageManager
		// and Map results are dereferenced without null checks, so they must be present.
		// DisplaySettings and DurationProvider are checked for null further down.
		ObjectList list = (ObjectList)tag;
		PoiItem poi = (PoiItem)pageRequest;
		ResourceProvider rp = (ResourceProvider)list.findInstance(ResourceProvider.class);
		// config builds the stylesheet and library script URLs, while urlBuilder from the list
		// builds the slideshow and media URLs.
		UrlBuilder config = rp.getConfiguration();
		UrlBuilder urlBuilder = (UrlBuilder)list.findInstance(UrlBuilder.class);
		DisplaySettings displaySettings = (DisplaySettings)list.findInstance(DisplaySettings.class);

		Session session = (Session)list.findInstance(Session.class);
		// All three session strings act as presence flags as well as ids. A null search key
		// removes most tour entries from the lateral menu, and the track and zoom values become
		// the ids of the about and credits links, which are omitted when null.
		String foiIdSearch = (String)session.get(PoiKeys.searchKey);
		String aboutId = (String)session.get(AppKeys.trackKey);
		String creditsId = (String)session.get(AppKeys.zoomKey);
		PageManager pm = (PageManager)list.findInstance(PageManager.class);
		// multiplePages decides, together with foiIdSearch, whether the lateral menu offers the
		// tour entry or the tour list entry.
		boolean multiplePages = pm.hasMultiplePages();
		// numberStore is only read inside conditions that first check foiIdSearch != null.
		NumberStore numberStore = (NumberStore) session.get(AppAttributeKeys.FOI_LIST_KEY);
		DurationProvider mediaDurations = ((DurationProvider)list.findInstance(DurationProvider.class));

		String title = poi.getTitle();
		String description = poi.getDescription();
		// Field 5, index 1, read with the tour context; a null result skips the subtitle div.
		String subtitle = getTextValue(poi, 5, 1, session.getTourContext());

		// The extras map carries the navigation wishes read below; it is used without a null
		// check.
		Map<String,Object> extras = (Map<String,Object>)list.findInstance(Map.class);

		// construction du diaporama...
		MediaItem media = poi.getMedia(1);
		List<ImageItem> images = null;
		DiaporamaArchive archive = null;
		// Only media whose file name is exactly "diaporama.swf" counts as a slideshow. Any other
		// name leaves images and archive null, so no header and no slideshow script are emitted.
		// The null and length checks run before equals, so a missing name never reaches it.
		if ( media != null && media.getFileName() != null && media.getFileName().length() != 0 && media.getFileName().equals("diaporama.swf"))
		{
			// findMovie's result is decoded in place with the media's own bytes. Decode failure
			// throws error code 3 instead of falling back to a page without images.
			archive = rp.findMovie(media.getFileName());
			if(archive.decode(media.getData()) == false) {
				throw new ResourceException(3, "poi diaporama can't be decoded");
			}
			// Image sources are built with urlBuilder, the list's builder, not with the provider
			// configuration.
			images = buildTranslatedImageList(archive, urlBuilder);
		}

		// calcul du delai entre deux images
		int diapoDelai = 3000;
		// The 3000 ms default is kept unless there are at least two images. For example, one image
		// keeps 3000, while three images take the archive's pause time. archive is never null
		// here, because images is only set in the same block that sets archive.
		if(images != null && images.size() > 1) {
			diapoDelai = getPauseTime(archive);
		}

		// ajout du diaporama automatique
		boolean hasDiapo = (images != null && images.size() > 0);

		// construction de la liste des images du plein ecran
		MediaItem fullscreenMedia = poi.getMedia(2);
		boolean hasFS = false;
		List<ImageItem> fullImages = null;
		// Fullscreen media is media slot 2 and follows the same name rule. hasFS is set before
		// decoding, but a failed decode throws, so the page is never rendered with hasFS true and
		// fullImages null.
		if ( fullscreenMedia != null && fullscreenMedia.getFileName() != null && fullscreenMedia.getFileName().length() != 0 && fullscreenMedia.getFileName().equals("diaporama.swf"))
		{
			hasFS = true;
			DiaporamaArchive archiveFS = rp.findMovie(fullscreenMedia.getFileName());
			if(archiveFS.decode(fullscreenMedia.getData()) == false) {
				throw new ResourceException(3, "poi diaporama fs can't be decoded");
			}
			fullImages = buildTranslatedImageList(archiveFS, urlBuilder);
		}

		// Voeux de navigation
		String onResume = (String) extras.get("onresume");
		boolean resumeWish = (onResume != null) && (onResume.length() != 0);
		String pushed = (String) extras.get("pushed");
		boolean pushWish = (pushed != null) && (pushed.length() != 0);
		String nextOfPushed = (String) extras.get("nextOfPushed");
		boolean nextOfPushWish = (nextOfPushed != null) && (nextOfPushed.length() != 0);
		String goingBack = (String) extras.get("gb");
		boolean goBackWish = (goingBack != null) && (goingBack.length() != 0);

		String sound = null;
		boolean hasSound = false;
		// Audio comes from media slot 3. hasSound depends on the built URL being non-null, not
		// just on a spec existing.
		AudioSpec audio = getAudioSpec(poi, 3, false);
		if(audio != null) {
			sound = urlBuilder.build(audio.url, true);
			hasSound = (sound != null);
		}

		// "?" is the label shown when there is no duration provider. Otherwise the provider is
		// queried with the built URL in milliseconds and the result is formatted.
		String audioDuration = "?";
		if(hasSound && (mediaDurations != null)) {
			int miliseconds = mediaDurations.getDuration(urlBuilder.build(audio.url, true));
			audioDuration = formatDuration(miliseconds);
		}

		// Only a resume wish turns audio autoplay off, whereas the film below is also held back on
		// a go-back wish. The flag is changed before the audio script reads it.
		if(hasSound && resumeWish) {
			audio.autoPlay = false;
		}

		String film = null;
		boolean hasFilm = false;
		String filmDuration = "?";
		// The film comes from media slot 4 and gets the same URL and duration treatment as the
		// audio.
		AudioInfo filmInfo = getAudioInfo(poi, 4);
		if(filmInfo != null) {
			film = urlBuilder.build(filmInfo.url, true);
			hasFilm = (film != null);
		}
		
		if(hasFilm && (mediaDurations != null)) {
			int miliseconds = mediaDurations.getDuration(urlBuilder.build(filmInfo.url, true));
			filmDuration = formatDuration(miliseconds);
		}
		
		if(hasFilm && (resumeWish || goBackWish)) {
			filmInfo.autoPlay = false;
		}

		// The push sound URL is tracked only for a fresh push. Coming back through resume or
		// go-back does not record the push again.
		if(pushWish && !resumeWish && !goBackWish) {
			Tracker.track(getPushSoundUrl(poi, rp, foiIdSearch, list));
		}
		
		// Obtention des différentes icones de navigation
		InfoRequest createInfoRequestHasMap = createInfoRequestDefault(poi, 5, 1,
			pushWish || nextOfPushWish, list);
		
		InfoRequest consulter = createInfoRequestDefault(poi, 5, 2,
			pushWish || nextOfPushWish, list);
		// A null legend falls back to a message key. Both the plan request and the shift request
		// fall back to the same "poi.parked" key.
		if ((consulter != null) && consulter.legend == null) {
			consulter.legend = Messages.get("poi.navigate");
		}
		InfoRequest voirSurPlan = createInfoRequest(poi, 5, 3, 2, pushWish
			|| nextOfPushWish, list);
		if ((voirSurPlan != null) && voirSurPlan.legend == null) {
			voirSurPlan.legend = Messages.get("poi.parked");
		}
		
		InfoRequest decalerEtPlus = createInfoRequest(poi, 5, 4, 3, pushWish
			|| nextOfPushWish, list);
		if ((decalerEtPlus != null) && decalerEtPlus.legend == null) {
			decalerEtPlus.legend = Messages.get("poi.parked");
		}

		// Appends follow document order, so moving a block moves it in the page.
		StringBuffer buf = new StringBuffer();
		buf.append("<!doctype html>\n");
		buf.append("<html lang=\"fr\">\n");
		buf.append("<head>\n");
		buf.append("<meta charset=\"UTF-8\">\n");
		buf.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		buf.append("<link type=\"text/css\" href=\"");
		buf.append(config.build("/css/briravio/reset.min.css", true));
		buf.append("\" rel=\"stylesheet\">\n");
		buf.append("<link type=\"text/css\" href=\"");
		buf.append(config.build("/css/briravio/layout.min.css", true));
		buf.append("\" rel=\"stylesheet\">\n");
		buf.append("<link type=\"text/css\" href=\"");
		buf.append(config.build("/css/theme/theme.min.css", true));
		buf.append("\" rel=\"stylesheet\">\n");
		buf.append("<script>");
		// The flags script comes first, ahead of the slideshow, fullscreen and audio scripts.
		buf.append(buildFlagsScript(hasDiapo, hasFS, hasSound));
		buf.append("</script>\n");
		if ((hasDiapo)){
			buf.append("<script>");
			// Receives the delay chosen above: 3000 unless the archive provides a pause.
			buf.append(buildDiaporamaScript(images, diapoDelai));
			buf.append("</script>");
		}
		if (hasFS) {
			// Declares the fullscreen globals in a separate script tag ahead of the generated
			// fullscreen script. The legend button text is written as a Unicode escape.
			buf.append("<script>\n");
			buf.append("\t\tvar swiperFull;\n");
			buf.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n");
			buf.append("\t\tvar isFullLegendeDisplayed = true;\n");
			buf.append("\t\tvar isFullLegendeToggleClicked = false;\n");
			buf.append("\t\tvar isFullDiaporamaBeingDisplayed = false;\n");
			buf.append("\t\tvar buttonLegendeText = \"L\u00e9gende\";\n");
			buf.append("\t</script>");
		}
		if ((hasFS)) {
			buf.append("<script>");
			buf.append(buildFullscreenScript(fullImages));
			buf.append("</script>");
		}
		buf.append("<script>\n");
		buf.append("\t\tvar lateral_menu_is_open = false;\n");
		buf.append("\t</script>\n");
		buf.append("<script>");
		// Only 'fontSize_M' and 'fontSize_L' are matched; any other value, including an unknown
		// one, falls through to the XL size.
		buf.append("function setBodyFontSize(fontSize)\t{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); } return fontSize; }");
		buf.append("</script>\n");
		buf.append("<script>\n");
		buf.append("\t</script>\n");
		if (hasSound) {
			buf.append("<script>");
			// Inserts the raw audio.url, not the built sound URL. The delay is audio.delay only
			// when autoplay is on; otherwise it is "0".
			buf.append("var audioUrl='" + audio.url + "';" +
				"var autoplayAudio = " + (audio.autoPlay ? "true" : "false") + ";" +
				"var autoplayDelay = " + (audio.autoPlay ? audio.delay : "0") + ";");
			buf.append("</script>");
		}
		if (hasSound) {
			buf.append("<script>\n");
			buf.append("\t\tvar player_audio_progressbar_is_touched = false;\n");
			buf.append("\t\tvar isPlayingAudioInterval;\n");
			// These three functions wrap jsSoundPlayer and read the audioUrl global written just
			// before them.
			buf.append("\t\tfunction initSound(audioUrl) {\n");
			buf.append("\t\t\tjsSoundPlayer.playNcSoundWithoutMC(audioUrl, false);\n");
			buf.append("\t\t}\n");
			buf.append("\t\tfunction playSound() {\n");
			buf.append("\t\t\tjsSoundPlayer.play();\n");
			buf.append("\t\t}\n");
			buf.append("\t\tfunction pauseSound() {\n");
			buf.append("\t\t\tjsSoundPlayer.pauseNcSoundWithoutMC(audioUrl);\n");
			buf.append("\t\t}\n");
			buf.append("\t</script>");
		}
		// The auto-change script is emitted only when the first request exists and has its map
		// flag set.
		if (createInfoRequestHasMap != null && createInfoRequestHasMap.isMap) {
			buf.append("<script>");
			buf.append(buildAutoChangeScript(createInfoRequestHasMap));
			buf.append("</script>");
		}
		// The library scripts load after the inline scripts, which only declare variables and
		// functions. Code needing jQuery is deferred to the ready handler at the end of the body.
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(config.build("/js/briravio/jquery.min.js", true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(config.build("/js/briravio/jquery.nicescroll.min.js", true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(config.build("/js/briravio/quo.min.js", true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(config.build("/js/briravio/idangerous.swiper.min.js", true));
		buf.append("\"></script>\n");
		buf.append("<script type=\"text/javascript\" src=\"");
		buf.append(config.build("/js/briravio/briravio.min.js", true));
		buf.append("\"></script>\n");
		buf.append("</head>\n");
		buf.append("<body id=\"page_poi_nav\" class=\"");
		// Without display settings the body falls back to the "fontSize_M" class, and the fixed
		// page classes are always appended.
		buf.append(((displaySettings!=null) ? displaySettings.getBodyClass() : "fontSize_M") + " pagePOINav body_with_bottom_button_wrapper");
		buf.append("\">\n");
		buf.append("<div class=\"wrapper\">\n");
		buf.append("<div class=\"main_content\">\n");
		buf.append("<div class=\"body_background_wrapper\">\n");
		buf.append("<div class=\"body_background\">\n");
		buf.append("</div>\n");
		buf.append("</div>\n");
		if (hasDiapo) {
			buf.append("<header>\n");
			if (hasDiapo) {
				buf.append("<div class=\"header_wrapper\">\n");
				buf.append("<div class=\"swiper-container\" style=\"");
				// The bottom padding is a percentage from the image list, which reserves the
				// slideshow's height before the images load.
				buf.append("padding-bottom: "+ getRatioPercent(images) + "%;");
				buf.append("\">\n");
				buf.append("<div class=\"swiper-wrapper\">\n");
				Iterator<ImageItem> it = images.listIterator();
				while(it.hasNext())	{
					ImageItem item = it.next();
					buf.append("<div class=\"swiper-slide\">\n");
					// The legend block is written only for a non-empty legend; an image without
					// one gets just its img tag.
					if ((item.legendText) != null && item.legendText.length() != 0) {
						buf.append("<div class=\"swiper-legende\">\n");
						buf.append("<div class=\"swiper-legende-text\">");
						buf.append(item.legendText);
						buf.append("</div>\n");
						buf.append("</div>");
					}
					buf.append("<img src=\"");
					buf.append(item.imageName);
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
		buf.append("<article>\n");
		buf.append("<div class=\"page_title_wrapper\">\n");
		buf.append("<div class=\"page_title_text\">");
		// Title and subtitle are appended as stored, with no escaping applied here.
		buf.append(title);
		buf.append("</div>\n");
		if ((subtitle) != null) {
			buf.append("<div class=\"page_subtitle_text\">");
			buf.append(subtitle);
			buf.append("</div>");
		}
		buf.append("<div class=\"clear\"></div>\n");
		buf.append("</div>\n");
		// The border and the audio player are mutually exclusive, so exactly one of them follows
		// the title.
		if (!hasSound) {
			buf.append("<div class=\"border\"></div>");
		}
		if (hasSound) {
			buf.append("<div class=\"player_audio_wrapper  player_audio_wrapper_show_text\">\n");
			buf.append("<a class=\"player_audio_button  player_audio_button_play\" href=\"javascript:playPausePlayerAudio();\">\n");
			buf.append("</a>\n");
			buf.append("<div class=\"player_audio_progress_wrapper\">\n");
			buf.append("<div class=\"player_audio_progress\">\n");
			buf.append("<a class=\"player_audio_progress_text\" href=\"javascript:playPausePlayerAudio();\">");
			// An empty or null label falls back to the "poi.audio" message, and the duration is
			// added in parentheses. With no provider this gives a label followed by " (?)".
			buf.append((audio.label == null || audio.label.length() == 0 ? Messages.get("poi.audio") : audio.label) + (audioDuration == null ? "" : " (" + audioDuration + ")"));
			buf.append("</a>\n");
			buf.append("<div class=\"player_audio_progressbar_wrapper\">\n");
			buf.append("<input type=\"range\" class=\"player_audio_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">\n");
			buf.append("<div class=\"player_audio_progressbar_total\">\n");
			buf.append("<div class=\"player_audio_progressbar_current\">\n");
			buf.append("</div>\n");
			buf.append("</div>\n");
			buf.append("</div>\n");
			buf.append("</div>\n");
			buf.append("</div>\n");
			buf.append("<div class=\"clear\">\n");
			buf.append("</div>\n");
			buf.append("</div>");
		}
		if (hasFilm) {
			// The link calls pv(), which is defined in a script emitted only when hasFilm is true,
			// later in the body.
			buf.append("<a class=\"player_video_wrapper\" href=\"");
			buf.append("javascript:pv()");
			buf.append("\">\n");
			buf.append("<div class=\"player_video_button  player_video_button_play\">\n");
			buf.append("</div>\n");
			buf.append("<div class=\"player_video_progress_wrapper\">\n");
			buf.append("<div class=\"player_video_progress\">\n");
			buf.append("<div class=\"player_video_progress_text\">");
			buf.append(((filmInfo.label == null || filmInfo.label.length() == 0) ? Messages.get("poi.video") : filmInfo.label) + (filmDuration == null ? "" : " (" + filmDuration + ")"));
			buf.append("</div>\n");
			buf.append("</div>\n");
			buf.append("</div>\n");
			buf.append("<div class=\"clear\">\n");
			buf.append("</div>\n");
			buf.append("</a>");
		}
		if ((consulter) != null) {
			buf.append("<div class=\"button_line  button_line_1\">\n");
			buf.append("<div class=\"button_wrapper\">\n");
			buf.append("<a class=\"button  button_text_only\"");
			buf.append(" href=\"");
			// Each request URL is placed inside single quotes in a jsGo.go call, so its text ends
			// up inside a JavaScript string literal.
			buf.append("javascript:jsGo.go('"+consulter.url+"')");
			buf.append("\"");
			buf.append(">\n");
			buf.append("<div class=\"button_text\">");
			buf.append(consulter.legend);
			buf.append("</div>\n");
			buf.append("</a>\n");
			buf.append("</div>\n");
			buf.append("<div class=\"clear\"></div>\n");
			buf.append("</div>");
		}
		if ((voirSurPlan) != null) {
			buf.append("<div class=\"button_line  button_line_1\">\n");
			buf.append("<div class=\"button_wrapper\">\n");
			buf.append("<a class=\"button  button_text_only\"");
			buf.append(" href=\"");
			buf.append("javascript:jsGo.go('"+voirSurPlan.url+"')");
			buf.append("\"");
			buf.append(">\n");
			buf.append("<div class=\"button_text\">");
			buf.append(voirSurPlan.legend);
			buf.append("</div>\n");
			buf.append("</a>\n");
			buf.append("</div>\n");
			buf.append("<div class=\"clear\"></div>\n");
			buf.append("</div>");
		}
		buf.append("<div class=\"description\">");
		// A null description renders an empty div, so the layout around it stays the same.
		buf.append((description != null ? description : ""));
		buf.append("</div>\n");
		if ((decalerEtPlus) != null) {
			buf.append("<div class=\"button_line  button_line_1\">\n");
			buf.append("<div class=\"button_wrapper\">\n");
			buf.append("<a class=\"button  button_text_only\"");
			buf.append(" href=\"");
			buf.append("javascript:jsGo.go('"+decalerEtPlus.url+"')");
			buf.append("\"");
			buf.append(">\n");
			buf.append("<div class=\"button_text\">");
			buf.append(decalerEtPlus.legend);
			buf.append("</div>\n");
			buf.append("</a>\n");
			buf.append("</div>\n");
			buf.append("<div class=\"clear\"></div>\n");
			buf.append("</div>");
		}
		buf.append("</article>\n");
		buf.append("</div> \n");
		// The wrapper is written only when there is a back or continue button to show; it is
		// emitted with the hidden class.
		if ( isAvailable()|| hasInfo(createInfoRequestHasMap) ) {
			buf.append("<div class=\"bottom_button_wrapper hidden\">\n");
			buf.append("<div class=\"bottom_button_container\">\n");
			if ( isAvailable()) {
				buf.append("<a class=\"bottom_button  bottom_button_retour\" href=\"");
				buf.append("javascript:jsGo.go('goBack')");
				buf.append("\">\n");
				buf.append("<div class=\"button_text_wrapper\">\n");
				buf.append("<div class=\"button_text\">");
				buf.append(Messages.get("button.back"));
				buf.append("</div>\n");
				buf.append("</div>\n");
				buf.append("</a>");
			}
			if ( hasInfo(createInfoRequestHasMap) ) {
				buf.append("<a class=\"bottom_button  bottom_button_continuer\" href=\"");
				// The continue button reuses the first request's URL, the same one used by main
				// menu item 4.
				buf.append("javascript:jsGo.go('"+createInfoRequestHasMap.url+"')");
				buf.append("\">\n");
				buf.append("<div class=\"button_text_wrapper\">\n");
				buf.append("<div class=\"button_text\">");
				buf.append(Messages.get("button.continue"));
				buf.append("</div>\n");
				buf.append("</div>\n");
				buf.append("</a>");
			}
			buf.append("</div>\n");
			buf.append("</div>");
		}
		buf.append("<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"javascript:displayLateralMenu();\">\n");
		buf.append("</a>\n");
		buf.append("<nav class=\"lateral_menu\">\n");
		buf.append("<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">");
		buf.append(Messages.get("menu.title"));
		buf.append("</a>\n");
		buf.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
		buf.append("<div class=\"lateral_menu_content_wrapper\">\n");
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
		// An empty then-branch with an else means the entry is written when the inner condition is
		// false, i.e. when there is a search id or only one page. With no search id and one page,
		// the link targets the first of pm.getPages().
		if (!(foiIdSearch != null || !multiplePages)) {
		} else {
			buf.append("<a class=\"lateral_menu_item\" href=\"");
			buf.append("javascript:jsGo.go('getInfoFoi?id="+(foiIdSearch != null ? foiIdSearch : pm.getPages()[0])+"')");
			buf.append("\">\n");
			buf.append("<div class=\"lateral_menu_item_img\">\n");
			buf.append("<span class=\"icon-location\"></span>\n");
			buf.append("</div>\n");
			buf.append("<div class=\"lateral_menu_item_text\">");
			buf.append(Messages.get("menu.yourTour"));
			buf.append("</div>\n");
			buf.append("</a>");
		}
		// With a search id, a separator and the steps entry follow the tour entry.
		if (!(foiIdSearch != null)) {
		} else {
			buf.append("<div class=\"lateral_menu_simple_border\">\n");
			buf.append("</div>");
		}
		if (!(foiIdSearch != null)) {
		} else {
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
		// This border is emitted only with a search id and when at least one of the code, credits
		// or stop-tour conditions holds. The credits item below needs only creditsId, so it can
		// appear without this border.
		if (!(foiIdSearch != null && (numberStore.hasKeysWithPrefix(foiIdSearch) || creditsId != null || hasStopRouteButton(session)))) {
		} else {
			buf.append("<div class=\"lateral_menu_simple_border\">\n");
			buf.append("</div>");
		}
		// numberStore is dereferenced only after foiIdSearch != null short-circuits, so the stored number
		// list must be present whenever a search id is in the session.
		if (!(foiIdSearch != null && numberStore.hasKeysWithPrefix(foiIdSearch))) {
		} else {
			// Reached only under the non-null search id check described above; the entry opens the
			// code input page.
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
		// The separator after the code entry follows the same condition as the entry itself.
		if (!(foiIdSearch != null && numberStore.hasKeysWithPrefix(foiIdSearch))) {
		} else {
			buf.append("<div class=\"lateral_menu_simple_border\">\n");
			buf.append("</div>");
		}
		// The credits entry depends only on the zoom value from the session, not on the search id.
		if (!(creditsId != null)) {
		} else {
			buf.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			buf.append("javascript:jsGo.go('getInfoFoi?id="+creditsId+"')");
			buf.append("\">\n");
			buf.append("<div class=\"lateral_menu_item_img\">\n");
			buf.append("<span class=\"icon-info\"></span>\n");
			buf.append("</div>\n");
			buf.append("<div class=\"lateral_menu_item_text\">");
			buf.append(Messages.get("menu.credits"));
			buf.append("</div>\n");
			buf.append("</a>");
		}
		if (!(foiIdSearch != null && hasStopRouteButton(session))) {
		} else {
			buf.append("<div class=\"lateral_menu_simple_border\">\n");
			buf.append("</div>");
		}
		if (!(foiIdSearch != null && hasStopRouteButton(session))) {
		} else {
			buf.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			buf.append("javascript:jsGo.go('getAlertStopTour?tourId="+foiIdSearch+"')");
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
		// The map entry is always written, whatever the tour state.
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
		// This condition is the opposite of the tour entry's condition at the top of the menu.
		// With several pages and no search id, the tour list is offered instead of a single tour.
		if (!(multiplePages && foiIdSearch == null)) {
		} else {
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
		if (!(multiplePages && foiIdSearch == null)) {
		} else {
			buf.append("<div class=\"lateral_menu_double_border\">\n");
			buf.append("</div>");
		}
		// The about entry is written when the track value is in the session, and uses it as the
		// page id.
		if (!(aboutId != null)) {
		} else {
			buf.append("<a class=\"lateral_menu_item\" href=\"");
			buf.append("javascript:jsGo.go('getInfoFoi?id="+aboutId+"')");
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
		// hasShare is evaluated separately for the entry and for its separator, so both depend on
		// the same session state.
		if (!(hasShare(session))) {
		} else {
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
		if (!(hasShare(session))) {
		} else {
			buf.append("<div class=\"lateral_menu_double_border\">\n");
			buf.append("</div>");
		}
		buf.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
		buf.append("<div class=\"lateral_menu_item_img\">\n");
		buf.append("<span class=\"icon-fontsize\"></span>\n");
		buf.append("</div>\n");
		buf.append("<div class=\"lateral_menu_item_text\">\n");
		buf.append("<a class=\"");
		// At most one size link gets the active class. With null display settings none is marked,
		// although the body class falls back to fontSize_M.
		buf.append("lateral_menu_item_text_zoomM "+(displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.M ? " active" : ""));
		buf.append("\" href=");
		buf.append("\"javascript:setCurrentBodyFontSize('M');\"");
		buf.append(">\n");
		buf.append("\t\t\t\t\t\t\tA\n");
		buf.append("\t\t\t\t\t\t\t</a>\n");
		buf.append("<a class=\"");
		buf.append("lateral_menu_item_text_zoomL "+(displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.L ? " active" : ""));
		buf.append("\" href=");
		buf.append("\"javascript:setCurrentBodyFontSize('L');\"");
		buf.append(">\n");
		buf.append("\t\t\t\t\t\t\tA\n");
		buf.append("\t\t\t\t\t\t\t</a>\n");
		buf.append("<a class=\"");
		buf.append("lateral_menu_item_text_zoomXL "+(displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.XL ? " active" : ""));
		buf.append("\" href=");
		buf.append("\"javascript:setCurrentBodyFontSize('XL');\"");
		buf.append(">\n");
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
		// Without a powered-by URL the logo anchor is written with no href. The helper is called
		// again to write the URL when one exists.
		if(getPoweredByUrl(session) == null) {
		} else {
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
		buf.append("<nav class=\"");
		// The class list comes from the same search key and first request that decide which items
		// below get an href.
		buf.append(mainMenuClass(session, createInfoRequestHasMap));
		buf.append("\">\n");
		buf.append("<a class=\"main_menu_item  main_menu_item_1\" href=\"");
		buf.append("javascript:jsGo.go('goBack')");
		buf.append("\">\n");
		buf.append("<span><i class=\"icon-left-open\"></i></span>\n");
		buf.append("</a>\n");
		buf.append("<a class=\"main_menu_item  main_menu_item_2\"");
		// The steps item needs both a search id and hasShowSteps for its href and label. Otherwise
		// an empty anchor with no href is still emitted.
		if (!(foiIdSearch != null && hasShowSteps(session))) {
		} else {
			buf.append(" href=\"");
			buf.append("javascript:jsGo.go('getRoutePOIs')");
			buf.append("\"");
		}
		buf.append(">\n");
		buf.append("<span>");
		buf.append((foiIdSearch != null && hasShowSteps(session) ? Messages.get("bottomBar.steps") : ""));
		buf.append("</span>\n");
		buf.append("</a>\n");
		buf.append("<a class=\"main_menu_item  main_menu_item_3\"");
		// The map item is always written; hasShowOnMap decides only its href and label.
		if(!hasShowOnMap(session)) {
		} else {
			buf.append(" href=\"");
			buf.append("javascript:jsGo.go('getMapIFoiList')");
			buf.append("\"");
		}
		buf.append(">\n");
		buf.append("<span>");
		buf.append(hasShowOnMap(session) ? Messages.get("bottomBar.map") : "");
		buf.append("</span>\n");
		buf.append("</a>\n");
		buf.append("<a class=\"main_menu_item  main_menu_item_4\"");
		// The next arrow and its href appear only when the first request exists and has a URL.
		if (!(createInfoRequestHasMap != null && createInfoRequestHasMap.url != null)) {
		} else {
			buf.append(" href=\"");
			buf.append("javascript:jsGo.go('"+createInfoRequestHasMap.url+"')");
			buf.append("\"");
		}
		buf.append(">\n");
		buf.append("<span>");
		buf.append((createInfoRequestHasMap != null && createInfoRequestHasMap.url != null ? "<i class=\"icon-right-open\"></i>" : ""));
		buf.append("</span>\n");
		buf.append("</a>\n");
		buf.append("<div class=\"clear\"></div>\n");
		buf.append("</nav> \n");
		// The fullscreen container is written with an empty slide wrapper, unlike the header
		// slideshow, whose slides are written inline above.
		if ((hasFS)) {
			buf.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
			buf.append("<div class=\"swiper-wrapper\"></div>\n");
			buf.append("<div class=\"swiper-pagination\"></div>\n");
			buf.append("<a class=\"swiper-loupe  icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen();\">\n");
			buf.append("</a>\n");
			buf.append("</div>");
		}
		buf.append("</div>\n");
		if (hasFilm) {
			buf.append("<script type=\"text/javascript\" language=\"JavaScript\">");
			// videoToPlay is the raw film URL that pv() passes to videoPlayer.
			buf.append("var videoToPlay='" + filmInfo.url + "';");
			buf.append("</script>");
		}
		if ((hasFilm)) {
			buf.append("<script type=\"text/javascript\" language=\"JavaScript\">\n");
			buf.append("\t\tfunction pv() { \n");
			buf.append("\t\t\tif(jsSoundPlayer.isPlaying()) {\n");
			buf.append("\t\t\t\tpauseSound();\n");
			buf.append("\t\t\t}\n");
			buf.append("\t\t\tvideoPlayer.playVideo(videoToPlay);\n");
			buf.append("\t\t}\n");
			buf.append("\t</script>");
		}
		// When autoplay is on, pv() is scheduled through setTimeout. For example, a delay of 1500
		// gives setTimeout('pv()',1500) and a delay of -200 gives 0.
		if ((hasFilm) && filmInfo.autoPlay) {
			buf.append("<script type=\"text/javascript\" language=\"JavaScript\">");
			int delai = filmInfo.delay;
			// un delai negatif lance la video immediatement
			delai = (delai < 0 ? 0 : delai);
			buf.append("\nsetTimeout('pv()'," +  new Integer(delai).toString()+ ");\n");
			buf.append("</script>");
		}
		// The handler reads hasDiapo, diapoDelai, hasFS, hasAutoChangePageCounter and hasAudio as
		// globals. None of them is declared in this file's literal markup, so the generated
		// fragments emitted earlier must define them, since reading an undeclared global throws in
		// JavaScript.
		buf.append("<script>\n");
		buf.append("\t\t$(document).ready(function(){\n");
		buf.append("\t\t\tpreventGhostClick(500);\n");
		buf.append("\t\t\tif(hasDiapo) {\t\t\t\n");
		buf.append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n");
		buf.append("\t\t\t}\n");
		buf.append("\t\t\tdisplayBottomButtonWrapperScroll('page_poi_nav');\n");
		buf.append("\t\t\tif(hasAutoChangePageCounter)\n");
		buf.append("\t\t\t{\n");
		buf.append("\t\t\t\tinitChangePageCounter(startAutoChangePageCounter, durationAutoChangePageCounter);\n");
		buf.append("\t\t\t}\n");
		buf.append("\t\t\tif (hasAudio)\n");
		buf.append("\t\t\t{\n");
		buf.append("\t\t\t\tinitPlayerAudio(audioUrl);\n");
		buf.append("\t\t\t\tgetMousePosition();\n");
		buf.append("\t\t\t\tbindProgressbarTap();\n");
		buf.append("\t\t\t}\n");
		buf.append("\t\t\tbindLateralMenuMaskTouch();\n");
		buf.append("\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n");
		buf.append("\t\t\tbindLateralMenuItemHover();\n");
		buf.append("\t\t\tbindMainMenuHover();\n");
		buf.append("\t\t\tbindLoupeHover();\n");
		buf.append("\t\t\tbindButtonShareHover();\n");
		buf.append("\t\t});\n");
		buf.append("\t</script>\n");
		buf.append("</body>\n");
		buf.append("</html>\n");

		// The HTML is returned together with the original request rather than the cast PoiItem.
		return new NamedItem(buf.toString(), pageRequest);
	}

	/**
	 * Reads the search key from the session again. The back and map classes are always present.
	 * For example, with a search id and a first request that has a URL the result is "main_menu
	 * main_menu_1 main_menu_2 main_menu_3 main_menu_4"; with neither it is "main_menu  main_menu_1
	 * main_menu_3".
	 */
	public final String mainMenuClass(Session session, InfoRequest createInfoRequestHasMap){
		String foiIdSearch = (String)session.get(PoiKeys.searchKey);
		StringBuffer buf = new StringBuffer();
		buf.append("main_menu "); // classe par défaut
		buf.append(" main_menu_1"); // bouton retour, toujours disponible
		buf.append((foiIdSearch != null ? " main_menu_2" : "")); // le conteneur du bouton etapes, disponible si search != null
		buf.append(" main_menu_3"); // le bouton de map, toujours disponible
		buf.append((createInfoRequestHasMap != null && createInfoRequestHasMap.url != null ? " main_menu_4" : "")); // le conteneur du bouton de navigation, disponible si createInfoRequestHasMap != null && createInfoRequestHasMap.url != null
		return buf.toString();
	}

}
