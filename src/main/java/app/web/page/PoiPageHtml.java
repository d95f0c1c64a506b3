/*
 * Builds one complete HTML page for a point of interest as a single string and returns it wrapped
 * in a NamedItem tied to the request. createComponent first collects its collaborators from the
 * ObjectList context, along with values from the Session and the request parameters. It then
 * decodes up to two slideshow archives, resolves audio and video media, and prepares the back and
 * next buttons. Flags computed early (hasDiapo, hasFs, hasAudio, hasVideo, tourId) decide which
 * markup and inline scripts are emitted later, so the scripts and the elements they drive appear
 * together. mainMenuClass derives the bottom menu's class list from the same session key that
 * controls the credits entries.
 */
package app.web.page;

import app.tracking.Tracker;
import app.media.DurationProvider;
import app.attributes.AppAttributeKeys;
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

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Relies on DiaporamaHelper for the media specs, the info requests, the script fragments and the
 * session checks (getAudioSpec, getAudioInfo, createInfoRequest, the build*Script methods,
 * getRatioPercent, hasShare, hasStopRouteButton).
 */
public class PoiPageHtml extends DiaporamaHelper {

	/**
	 * Returns the space-separated class list for the bottom navigation bar, adding main_menu_2
	 * only when the session holds a value under AppKeys.zoomKey. createComponent reads that same
	 * key as creditsId, so main_menu_2 appears exactly when the second menu slot gets a credits
	 * link.
	 */
	public final String mainMenuClass(Session session)
	{
		final String zoomImageSetting = (String) session.get(AppKeys.zoomKey);		
		// Example: with no value under the key the result is "main_menu  main_menu_1 main_menu_4";
		// the doubled space comes from concatenating the literals and has no effect in a class
		// attribute.
		return "main_menu " + " main_menu_1" + ((zoomImageSetting != null)?" main_menu_2":"") + " main_menu_4";
	}

	/**
	 * Requires context to be an ObjectList and pageRequest to be a PoiItem, since both are cast
	 * without a check. Throws ResourceException with code 3 when either slideshow archive fails to
	 * decode, and in that case no page is produced.
	 */
	@Override
	public Component createComponent(PageRequest pageRequest, ItemFactory.Tag context) throws ResourceException {
		final ObjectList objectList = (ObjectList) context;
		final PoiItem poiItem = (PoiItem) pageRequest;
		// Two URL builders are in play: imageUrlBuilder, taken from the ResourceProvider
		// configuration, resolves the static CSS and JS paths, while urlBuilder from the context
		// resolves media and slide URLs.
		final ResourceProvider resourceProvider = (ResourceProvider) objectList.findInstance(ResourceProvider.class);
		final UrlBuilder imageUrlBuilder = resourceProvider.getConfiguration();
		final UrlBuilder urlBuilder = (UrlBuilder) objectList.findInstance(UrlBuilder.class);
		final DisplaySettings displaySettings = (DisplaySettings) objectList.findInstance(DisplaySettings.class);

		// A null tourId means no tour is in progress. It decides the menu layout below: steps,
		// code entry and stop tour appear only inside a tour, and "the tours" appears only outside
		// one.
		final Session session = (Session) objectList.findInstance(Session.class);
		final String tourId = (String) session.get(PoiKeys.searchKey);
		final String aboutId = (String) session.get(AppKeys.trackKey);
		final String creditsId = (String) session.get(AppKeys.zoomKey);
		final PageManager pageManager = (PageManager) objectList.findInstance(PageManager.class);
		// Combined with tourId, this picks exactly one of the "your tour" and "the tours" lateral
		// menu items.
		final boolean hasMultiplePages = pageManager.hasMultiplePages();
		// foiList is dereferenced only inside conditions that first check tourId is non-null.
		final NumberStore foiList = (NumberStore) session.get(AppAttributeKeys.FOI_LIST_KEY);
		final DurationProvider durationProvider = (DurationProvider) objectList.findInstance(DurationProvider.class);

		final String title = poiItem.getTitle();
		// A null subtitle omits the subtitle div entirely instead of emitting an empty one.
		final String subtitle = DiaporamaHelper.getTextValue(poiItem, 7, 1, session.getTourContext());
		// params must be present in the context, because the four lookups below call get on it
		// without a null check.
		final Map params = (Map) objectList.findInstance(Map.class);
		final MediaItem mediaItem = poiItem.getMedia(1);
		final DiaporamaArchive diaporamaArchive;
		final List<ImageItem> imageItemList;
		// A slideshow is built only when media slot 1 names exactly "diaporama.swf". A missing
		// item, or any other or empty name, leaves both the archive and the image list null, and
		// then no header is emitted.
		if ((mediaItem != null) && (mediaItem.getFileName() != null) &&
				(mediaItem.getFileName().length() != 0) &&
				(mediaItem.getFileName().equals("diaporama.swf"))) {
			diaporamaArchive = resourceProvider.findMovie(mediaItem.getFileName());
			// If decoding fails, the method exits with an exception instead of rendering the page
			// without a header.
			if (!diaporamaArchive.decode(mediaItem.getData()))
				throw new ResourceException(3, "poi diaporama can't be decoded");
			imageItemList = DiaporamaHelper.buildTranslatedImageList(diaporamaArchive, urlBuilder);
		} else {
			imageItemList = null;
			diaporamaArchive = null;
		}
		// The pause falls back to 3000 when there is no list or at most one image, so getPauseTime
		// is only asked about an archive that decoded to two or more images. Example: 1 image
		// gives 3000; 4 images give whatever the archive's pause time is.
		final int diapoDelai = ((imageItemList == null) || (imageItemList.size() <= 1))?3000:DiaporamaHelper.getPauseTime(diaporamaArchive);
		// An archive that decodes to an empty list leaves hasDiapo false, so no header, no
		// diaporama script and no title offset are produced.
		final boolean hasDiapo = (imageItemList != null) && (imageItemList.size() > 0);

		// Media slot 2 follows the same file name test as slot 1 and feeds the fullscreen
		// slideshow. Unlike hasDiapo, hasFs becomes true after a successful decode even when the
		// resulting list is empty.
		final MediaItem mediaItemFs = poiItem.getMedia(2);
		final List<ImageItem> imageItemListFs;
		final boolean hasFs;
		if ((mediaItemFs != null) && (mediaItemFs.getFileName() != null) &&
				(mediaItemFs.getFileName().length() != 0) &&
				(mediaItemFs.getFileName().equals("diaporama.swf"))) {
			final DiaporamaArchive diaporamaArchiveFs =
					resourceProvider.findMovie(mediaItemFs.getFileName());
			if (!diaporamaArchiveFs.decode(mediaItemFs.getData()))
				throw new ResourceException(3, "poi diaporama fs can't be decoded");
			imageItemListFs = DiaporamaHelper.buildTranslatedImageList(diaporamaArchiveFs, urlBuilder);
			hasFs = true;
		} else {
			imageItemListFs = null;
			hasFs = false;
		}

		// Each parameter counts as set only when it is present and non-empty. For example, a
		// request with "gb=" behaves exactly like one without gb.
		final String onResume = (String) params.get("onresume");
		final boolean onResumeIsSet = (onResume != null) && (onResume.length() != 0);
		final String pushed = (String) params.get("pushed");
		final boolean pushedIsSet = (pushed != null) && (pushed.length() != 0);
		final String nextOfPushed = (String) params.get("nextOfPushed");
		final boolean nextOfPushedIsSet = (nextOfPushed != null) && (nextOfPushed.length() != 0);
		final String goBack = (String) params.get("gb");
		final boolean goBackIsSet = (goBack != null) && (goBack.length() != 0);

		// Audio counts as present only when a spec exists and urlBuilder resolves its URL. The URL
		// is built again for the duration lookup, and the raw spec URL, not the built one, is
		// written into the script later.
		final AudioSpec audioSpec = getAudioSpec(poiItem, 3, false);
		final boolean hasAudio = ((audioSpec != null) &&
				(urlBuilder.build(audioSpec.url, true) != null));
		// "?" stands in for the duration when there is no audio or no DurationProvider; it is
		// shown to the user as "(?)" after the label.
		final String audioDuration =
				(hasAudio && (durationProvider != null))
				?formatDuration(durationProvider.getDuration
						(urlBuilder.build(audioSpec.url, true))):"?";
		// Returning to the page with onresume set turns off audio autoplay. The flag then writes
		// false into autoplayAudio and forces autoplayDelay to 0 in the script below.
		if (hasAudio && onResumeIsSet)
			audioSpec.autoPlay = false;

		// Video uses media slot 4 through getAudioInfo and is resolved the same way as audio,
		// including the double URL build.
		final AudioInfo videoInfo = getAudioInfo(poiItem, 4);
		final boolean hasVideo = ((videoInfo != null) &&
				(urlBuilder.build(videoInfo.url, true) != null));
		final String videoDuration =
				(hasVideo && (durationProvider != null))
				?formatDuration(durationProvider.getDuration
						(urlBuilder.build(videoInfo.url, true))):"?";
		// Video autoplay is also cancelled on a go-back return (gb). Clearing the flag here
		// suppresses the delayed pv() call emitted near the end of the body.
		if (hasVideo && (onResumeIsSet || goBackIsSet))
			videoInfo.autoPlay = false;

		// The push sound is tracked only on a fresh push, meaning pushed is set and the page is
		// neither resumed nor reached by going back.
		if (pushedIsSet && !onResumeIsSet && !goBackIsSet) {
			final String pushSound = getPushSoundUrl(poiItem, resourceProvider, tourId, objectList);
			Tracker.track(pushSound);
		}

		final StringBuffer urlBuffer;
		final InfoRequest backInfo;
		final InfoRequest nextInfo;

		{
			// Both buttons share the prefix "stopTour?tourId=" followed by tourId.
			// StringBuffer.append writes a null tourId as the text null.
			urlBuffer = new StringBuffer();
			urlBuffer.append("stopTour?tourId=");
			urlBuffer.append(tourId);
			// createInfoRequest may return null, in which case that button is not rendered at all.
			// A missing legend falls back to the "poi.parked" message.
			backInfo = createInfoRequest(poiItem, 7, 2,
					2, pushedIsSet || nextOfPushedIsSet, objectList);
			if (backInfo != null) {
				if (backInfo.legend == null)
					backInfo.legend = Messages.get("poi.parked");
				if (backInfo.url != null) {
					// The target is URL-encoded so its own query characters stay inside the
					// nextURL value. Example: target "getInfoFoi?id=5" with tourId "T1" gives
					// "stopTour?tourId=T1&nextURL=getInfoFoi%3Fid%3D5".
					backInfo.url = urlBuffer.toString() + "&nextURL=" + URLEncoder.encode(backInfo.url);
				}
			}
			// Built the same way as the back button, using the second set of arguments.
			nextInfo = createInfoRequest(poiItem, 7, 3,
					3, pushedIsSet || nextOfPushedIsSet, objectList);
			if (nextInfo != null) {
				if (nextInfo.legend == null)
					nextInfo.legend = Messages.get("poi.parked");
				if (nextInfo.url != null) {
					nextInfo.url = urlBuffer.toString() + "&nextURL=" + URLEncoder.encode(nextInfo.url);
				}
			}
		}

		// The page is produced strictly in append order, so the position of each block below is
		// its position in the document.
		final StringBuffer sb = new StringBuffer();
		sb.append("<!doctype html>\n");
		sb.append("<html lang=\"fr\">\n");
		sb.append("<head>\n");
		sb.append("<meta charset=\"UTF-8\">\n");
		sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		sb.append("<link type=\"text/css\" href=\"");
		sb.append(imageUrlBuilder.build("/css/briravio/reset.min.css", true));
		sb.append("\" rel=\"stylesheet\">\n");
		sb.append("<link type=\"text/css\" href=\"");
		sb.append(imageUrlBuilder.build("/css/briravio/layout.min.css", true));
		sb.append("\" rel=\"stylesheet\">\n");
		sb.append("<link type=\"text/css\" href=\"");
		sb.append(imageUrlBuilder.build("/css/theme/theme.min.css", true));
		sb.append("\" rel=\"stylesheet\">\n");
		sb.append("<script>");
		// The flags script is always emitted and comes before the document-ready handler at the
		// end, which reads hasDiapo, hasFS and hasAudio as page-level variables.
		sb.append(buildFlagsScript(hasDiapo, hasFs, hasAudio));
		sb.append("</script>\n");
		if (hasDiapo) {
			sb.append("<script>");
			sb.append(buildDiaporamaScript(imageItemList, diapoDelai));
			sb.append("</script>");
		}
		// The fullscreen globals are appended before buildFullscreenScript's output. The two
		// consecutive blocks on the same condition keep that declaration order.
		if (hasFs) {
			sb.append("<script>\n");
			sb.append("\t\tvar swiperFull;\n");
			sb.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n");
			sb.append("\t\tvar isFullLegendeDisplayed = true;\n");
			sb.append("\t\tvar isFullLegendeToggleClicked = false;\n");
			sb.append("\t\tvar isFullDiaporamaBeingDisplayed = false;\n");
			sb.append("\t\tvar buttonLegendeText = \"L\u00e9gende\";\n");
			sb.append("\t</script>");
		}
		if (hasFs) {
			sb.append("<script>");
			sb.append(buildFullscreenScript(imageItemListFs));
			sb.append("</script>");
		}
		sb.append("<script>\n");
		sb.append("\t\tvar lateral_menu_is_open = false;\n");
		sb.append("\t</script>\n");
		sb.append("<script>");
		// Any value other than 'fontSize_M' or 'fontSize_L', including undefined, selects the XL
		// size.
		sb.append("function setBodyFontSize(fontSize)\t{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); } return fontSize; }");
		sb.append("</script>\n");
		sb.append("<script>\n");
		sb.append("\t</script>\n");
		// The audio URL is placed inside single quotes unescaped. The delay is written only while
		// autoplay is on. Example: with autoPlay false the output is "var autoplayAudio =
		// false;var autoplayDelay = 0;".
		if (hasAudio) {
			sb.append("<script>");
			sb.append("var audioUrl='" + audioSpec.url + "';" +
					"var autoplayAudio = " + (audioSpec.autoPlay?"true":"false") + ";" +
					"var autoplayDelay = " + (audioSpec.autoPlay?audioSpec.delay:"0") + ";");
			sb.append("</script>");
		}
		// pauseSound reads the page-level audioUrl declared in the previous script, so that script
		// must be emitted first.
		if (hasAudio) {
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
		// External libraries load after all inline head scripts, so those inline scripts may only
		// define functions and variables and must not call library code immediately.
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(imageUrlBuilder.build("/js/briravio/jquery.min.js", true));
		sb.append("\"></script>\n");
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(imageUrlBuilder.build("/js/briravio/jquery.nicescroll.min.js", true));
		sb.append("\"></script>\n");
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(imageUrlBuilder.build("/js/briravio/quo.min.js", true));
		sb.append("\"></script>\n");
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(imageUrlBuilder.build("/js/briravio/idangerous.swiper.min.js", true));
		sb.append("\"></script>\n");
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(imageUrlBuilder.build("/js/briravio/briravio.min.js", true));
		sb.append("\"></script>\n");
		sb.append("</head>\n");
		// Falls back to "fontSize_M pagePoi" when no DisplaySettings is available. Otherwise the
		// settings' body class is followed by pagePoi.
		sb.append("<body class=\"");
		sb.append(((displaySettings != null)?
				displaySettings.getBodyClass():
					"fontSize_M") + " " + "pagePoi");
		sb.append("\">\n");
		sb.append("<div class=\"wrapper\">\n");
		sb.append("<div class=\"main_content\">\n");
		sb.append("<div class=\"body_background_wrapper\">\n");
		sb.append("<div class=\"body_background\">\n");
		sb.append("</div>\n");
		sb.append("</div>\n");
		/**
		 * Header (with slideshow)
		 */  

		if (hasDiapo) {
			// The header exists only when the thumbnail slideshow has at least one image.
			sb.append("<header>\n");
			if (hasDiapo) {
				sb.append("<div class=\"header_wrapper\">\n");
				sb.append("<div class=\"swiper-container\" style=\"");
				// Bottom padding equal to getRatioPercent of the image list, followed by %, sizes
				// the container to the images' proportions before they load.
				sb.append((("padding-bottom:" + " " + getRatioPercent(imageItemList)) + "%;"));
				sb.append("\">\n");
				sb.append("<div class=\"swiper-wrapper\">\n");
				//diaporama slides
				{
					// One slide is emitted per image, in list order. Legend text and image names
					// are written into the markup as they come, without escaping.
					final Iterator<ImageItem> i = imageItemList.listIterator();
					while (i.hasNext()) {
						final ImageItem imageItem = i.next();
						sb.append("<div class=\"swiper-slide\">\n");
						// Images without legend text, whether null or empty, get no legend block,
						// so their slide holds only the img tag.
						if ((imageItem.legendText != null) && (imageItem.legendText.length() != 0)) {
							sb.append("<div class=\"swiper-legende\">\n");
							sb.append("<div class=\"swiper-legende-text\">");
							sb.append(imageItem.legendText);
							sb.append("</div>\n");
							sb.append("</div>");
						}
						sb.append("<img src=\"");
						sb.append(imageItem.imageName);
						sb.append("\">");
						sb.append("</div>\n");
					}
				}
				sb.append("</div>\n");
				sb.append("</div> \n");
				//end of .swiper-container
				//full screen button
				sb.append("<a class=\"swiper-loupe  icon-zoom-in\" href=\"javascript:openDiaporamaFullscreen();\">\n");
				sb.append("</a>\n");
				//pagination wrapper (dots)
				sb.append("<div class=\"swiper-pagination\">\n");
				sb.append("<div class=\"clear\"></div>\n");
				sb.append("</div>\n");
				sb.append("</div>");
			}
			//end of .header_wrapper
			sb.append("<div class=\"clear\"></div>\n");
			sb.append("</header>");
		}
		//end of header
		/**
		 * Content
		 */
		//article		
		sb.append("<article>\n");
		// Without a slideshow header, the title wrapper gets page_title_wrapper_no_header as a
		// second class.
		sb.append("<div class=\"");
		{
			sb.append(
					"page_title_wrapper" + 
							(hasDiapo?"":" page_title_wrapper_no_header"));
		}
		sb.append("\">\n");
		sb.append("<div class=\"page_title_text\">");
		sb.append(title);
		sb.append("</div>\n");
		// Only a null subtitle is skipped; an empty string still produces an empty subtitle div.
		if (subtitle != null) {
			sb.append("<div class=\"page_subtitle_text\">");
			sb.append(subtitle);
			sb.append("</div>");
		}
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("</div>\n");
		// The separating border is drawn only when no audio player follows the title.
		if (!hasAudio) {
			sb.append("<div class=\"border\"></div>");
		}
		//player audio
		{
			if (hasAudio) {
				sb.append("<div class=\"player_audio_wrapper  player_audio_wrapper_show_text\">\n");
				sb.append("<a class=\"player_audio_button  player_audio_button_play\" href=\"javascript:playPausePlayerAudio();\">\n");
				sb.append("</a>\n");
				sb.append("<div class=\"player_audio_progress_wrapper\">\n");
				sb.append("<div class=\"player_audio_progress\">\n");
				// The label falls back to the "poi.audio" message when the spec's label is null or
				// empty. The duration is appended in parentheses. Example: with no label and no
				// DurationProvider the text reads the poi.audio message followed by " (?)".
				sb.append("<a class=\"player_audio_progress_text\" href=\"javascript:playPausePlayerAudio();\">");
				//	append text
				sb.append((((audioSpec.label != null) && (audioSpec.label.length() != 0))?audioSpec.label:Messages.get("poi.audio")) + 
						((audioDuration == null)?"":(" (" + audioDuration + ")")));
				sb.append("</a>\n");
				// The range input runs 0 to 100 in steps of 1 and starts at 0.
				sb.append("<div class=\"player_audio_progressbar_wrapper\">\n");
				//append progressbar with audio player progress state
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
		}
		//video player
		{
			if (hasVideo) {
				sb.append("<a class=\"player_video_wrapper\" href=\"");
				// pv() is defined by the video script emitted near the end of the body, which
				// exists under the same hasVideo condition as this link.
				sb.append("javascript:pv()");
				sb.append("\">\n");
				sb.append("<div class=\"player_video_button  player_video_button_play\">\n");
				sb.append("</div>\n");
				sb.append("<div class=\"player_video_progress_wrapper\">\n");
				sb.append("<div class=\"player_video_progress\">\n");
				sb.append("<div class=\"player_video_progress_text\">");
				//	append text	
				sb.append((((videoInfo.label != null) && (videoInfo.label.length() != 0))?videoInfo.label:
					Messages.get("poi.video")) + ((videoDuration == null)?"":(" (" + videoDuration + ")")));
				sb.append("</div>\n");
				sb.append("</div>\n");
				sb.append("</div>\n");
				sb.append("<div class=\"clear\">\n");
				sb.append("</div>\n");
				sb.append("</a>");						
			}
		}
		//button line 1
		{
			// The back button sits above the description and jumps to the wrapped stopTour URL.
			// The URL is placed inside a single-quoted JavaScript string.
			if (backInfo != null) {
				sb.append("<div class=\"button_line  button_line_1\">\n");
				sb.append("<div class=\"button_wrapper\">\n");
				//button
				sb.append("<a class=\"button  button_text_only\"");
				sb.append(" href=\"");
				{
					sb.append(
							"javascript:jsGo.go('" + backInfo.url + "')");
				}
				sb.append("\"");
				sb.append(">\n");
				//button text
				sb.append("<div class=\"button_text\">");
				sb.append(backInfo.legend);
				sb.append("</div>\n");
				sb.append("</a>\n");					
				sb.append("</div>\n");
				//clear
				sb.append("<div class=\"clear\"></div>\n");
				sb.append("</div>");
			}
		}
		//description
		{
			// A null description renders as an empty div, keeping the layout the same either way.
			sb.append("<div class=\"description\">");
			sb.append(((poiItem.getDescription() != null)?poiItem.getDescription():""));	
			sb.append("</div>\n");						
		}
		//button line 2
		{
			// The next button uses the same markup and the same button_line_1 class as the back
			// button, and follows the description.
			if (nextInfo != null) {
				sb.append("<div class=\"button_line  button_line_1\">\n");
				sb.append("<div class=\"button_wrapper\">\n");
				//button
				sb.append("<a class=\"button  button_text_only\"");
				sb.append(" href=\"");
				{
					sb.append(
							"javascript:jsGo.go('" + nextInfo.url + "')");
				}
				sb.append("\"");
				sb.append(">\n");
				//button text
				sb.append("<div class=\"button_text\">");
				sb.append(nextInfo.legend);
				sb.append("</div>\n");
				sb.append("</a>\n");					
				sb.append("</div>\n");
				//clear
				sb.append("<div class=\"clear\"></div>\n");
				sb.append("</div>");
			}
		}
		// Closing the article, then main_content; the lateral menu, bottom menu and fullscreen
		// container sit outside main_content but inside wrapper.
		sb.append("</article>\n");
		//end of content wrapper
		sb.append("</div> \n");
		/**
		 * Lateral menu
		 */
		//lateral menu button
		{
			sb.append(
					"<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"javascript:displayLateralMenu();\">\n");
			sb.append("</a>\n");
		}
		//lateral menu
		sb.append("<nav class=\"lateral_menu\">\n");
		//menu title
		{
			sb.append(
					"<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">");
			sb.append(Messages.get("menu.title"));
			sb.append("</a>\n");					
		}
		//scroller -- wrapper
		sb.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
		//scroller -- content wrapper
		sb.append("<div class=\"lateral_menu_content_wrapper\">\n");
		//home
		{
			sb.append(
					"<a class=\"lateral_menu_item\" href=\"");
			sb.append("javascript:jsGo.go('getWelcomePage')");
			sb.append("\">\n");
			//menu item image
			sb.append("<div class=\"lateral_menu_item_img\">\n");
			sb.append("<span class=\"icon-home\"></span>\n");
			sb.append("</div>\n");
			//menu item text
			sb.append("<div class=\"lateral_menu_item_text\">");
			sb.append(Messages.get("menu.home"));
			sb.append("</div>\n");
			sb.append("</a>\n");
			//double border			
			sb.append("<div class=\"lateral_menu_double_border\">\n");
			sb.append("</div>\n");
		}
		//your tour
		if (((tourId != null) || !hasMultiplePages))
		{
			// Shown when a tour is active or when the page manager has a single page. This is the
			// exact complement of the condition for "the tours" below, so one of the two always
			// appears.
			sb.append(
					"<a class=\"lateral_menu_item\" href=\"");
			// The target id is tourId when set, otherwise the first page from the page manager.
			// Example: no tour and pages {"p1"} give "getInfoFoi?id=p1".
			final String tourUrl = 
					"getInfoFoi?id=" + ((tourId != null)?tourId:pageManager.getPages()[0]);
			sb.append("javascript:jsGo.go('" + tourUrl + "')");
			sb.append("\">\n");
			//menu item image
			sb.append("<div class=\"lateral_menu_item_img\">\n");
			sb.append("<span class=\"icon-location\"></span>\n");
			sb.append("</div>\n");
			//menu item text
			sb.append("<div class=\"lateral_menu_item_text\">");
			sb.append(Messages.get("menu.yourTour"));
			sb.append("</div>\n");
			sb.append("</a>");
		}
		//simple border
		if (tourId != null) {
			// The border and the steps item below share the tourId test, so they appear or
			// disappear together.
			sb.append("<div class=\"lateral_menu_simple_border\">\n");
			sb.append("</div>");
		}
		//sub item -- list of steps
		if (tourId != null) {
			{
				sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
				sb.append("javascript:jsGo.go('getRoutePOIs')");
				sb.append("\">\n");
				//menu item image
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-th-list\"></span>\n");
				sb.append("</div>\n");
				//menu item text
				sb.append("<div class=\"lateral_menu_item_text\">");
				sb.append(Messages.get("menu.steps"));
				sb.append("</div>\n");
				sb.append("</a>");	
			}
		}
		// Draws a separator inside a tour when at least one of the conditions behind the code
		// entry, credits or stop tour items holds.
		if ((tourId != null) && (foiList.hasKeysWithPrefix(tourId) || (creditsId != null) || DiaporamaHelper.hasStopRouteButton(session)))
		{
			sb.append("<div class=\"lateral_menu_simple_border\">\n");
			sb.append("</div>");				
		}
		//sub item -- poi code from foi
		if ((tourId != null) && foiList.hasKeysWithPrefix(tourId))	{
			{
				// The code entry item needs an active tour and a NumberStore that reports keys
				// with the tourId prefix.
				sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
				sb.append("javascript:jsGo.go('getPoiNumber')");
				sb.append("\">\n");
				//menu item image
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-input-text\"></span>\n");
				sb.append("</div>\n");
				//menu item text
				sb.append("<div class=\"lateral_menu_item_text\">");
				sb.append(Messages.get("menu.enterCode"));
				sb.append("</div>\n");
				sb.append("</a>");	
			}
		}
		if ((tourId != null) && foiList.hasKeysWithPrefix(tourId))
		{
			sb.append("<div class=\"lateral_menu_simple_border\">\n");
			sb.append("</div>");				
		}
		//sub item -- app credits
		if (creditsId != null) {
			{
				// Credits depend only on creditsId, so this sub item can appear even outside a
				// tour. The id is inserted into the target URL without encoding.
				sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
				final String creditsUrl = "getInfoFoi?id=" + creditsId;
				sb.append("javascript:jsGo.go('" + creditsUrl + "')");
				sb.append("\">\n");
				//menu item image
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-info\"></span>\n");
				sb.append("</div>\n");
				//menu item text
				sb.append("<div class=\"lateral_menu_item_text\">");
				sb.append(Messages.get("menu.credits"));
				sb.append("</div>\n");
				sb.append("</a>");			
			}
		}
		// hasStopRouteButton is evaluated twice, once for the border and once for the item, and
		// both depend on the same session.
		if ((tourId != null) && DiaporamaHelper.hasStopRouteButton(session)) {
			sb.append("<div class=\"lateral_menu_simple_border\">\n");
			sb.append("</div>");					
		}
		//sub item -- stop tour
		if ((tourId != null) && DiaporamaHelper.hasStopRouteButton(session))	{
			{
				// Stopping from the lateral menu goes through the getAlertStopTour page, whereas
				// the bottom bar's close button calls stopTour directly.
				final String stopTourUrl = "getAlertStopTour?tourId=" + tourId;
				sb.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
				sb.append("javascript:jsGo.go('" + stopTourUrl + "')");
				sb.append("\">\n");
				//menu item image
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-logout\"></span>\n");
				sb.append("</div>\n");
				//menu item text
				sb.append("<div class=\"lateral_menu_item_text\">");
				sb.append(Messages.get("menu.stopTour"));
				sb.append("</div>\n");
				sb.append("</a>");	
			}
		}
		//double border
		sb.append("<div class=\"lateral_menu_double_border\">\n");
		sb.append("</div>\n");
		//map
		{
			sb.append(
					"<a class=\"lateral_menu_item\" href=\"");
			sb.append("javascript:jsGo.go('getMapIFoiList')");
			sb.append("\">\n");
			//menu item image
			sb.append("<div class=\"lateral_menu_item_img\">\n");
			sb.append("<span class=\"icon-map\"></span>\n");
			sb.append("</div>\n");
			//menu item text
			sb.append("<div class=\"lateral_menu_item_text\">");
			sb.append(Messages.get("menu.map"));
			sb.append("</div>\n");
			sb.append("</a>\n");
		}
		//double border
		sb.append("<div class=\"lateral_menu_double_border\">\n");
		sb.append("</div>\n");
		//the tours
		if (hasMultiplePages && (tourId == null))
		{
			// Offered only outside a tour when several pages exist. Its border below repeats the
			// same condition.
			sb.append(
					"<a class=\"lateral_menu_item\" href=\"");
			sb.append("javascript:jsGo.go('getRoutes')");
			sb.append("\">\n");
			//menu item image
			sb.append("<div class=\"lateral_menu_item_img\">\n");
			sb.append("<span class=\"icon-list-current\"></span>\n");
			sb.append("</div>\n");
			//menu item text
			sb.append("<div class=\"lateral_menu_item_text\">");
			sb.append(Messages.get("menu.theTours"));
			sb.append("</div>\n");
			sb.append("</a>");
		}
		//double border
		if (hasMultiplePages && (tourId == null)) {
			sb.append("<div class=\"lateral_menu_double_border\">\n");
			sb.append("</div>");
		}
		//about
		if (aboutId != null)
		{
			{
				// The about entry is keyed on the session value under AppKeys.trackKey, used as
				// the info page id.
				sb.append(
						"<a class=\"lateral_menu_item\" href=\"");
				final String aboutUrl = "getInfoFoi?id=" + aboutId;
				sb.append("javascript:jsGo.go('" + aboutUrl + "')");
				sb.append("\">\n");
				//menu item image
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-copyright\"></span>\n");
				sb.append("</div>\n");
				//menu item text
				sb.append("<div class=\"lateral_menu_item_text\">");
				sb.append(Messages.get("menu.about"));
				sb.append("</div>\n");
				sb.append("</a>");
			}					
		}
		//double border
		sb.append("<div class=\"lateral_menu_double_border\">\n");
		sb.append("</div>\n");
		//share
		if (DiaporamaHelper.hasShare(session))
		{
			{
				// The share entry and its border below both depend on hasShare for the same
				// session.
				sb.append(
						"<a class=\"lateral_menu_item\" href=\"");
				sb.append("javascript:shareDialog.show()");
				sb.append("\">\n");
				//menu item image
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-share-android\"></span>\n");
				sb.append("</div>\n");
				//menu item text
				sb.append("<div class=\"lateral_menu_item_text\">");
				sb.append(Messages.get("menu.share"));
				sb.append("</div>\n");
				sb.append("</a>");
			}
		}
		//double border
		if (DiaporamaHelper.hasShare(session)) {
			sb.append("<div class=\"lateral_menu_double_border\">\n");
			sb.append("</div>");
		}
		//font size
		{
			// The three font size links call setCurrentBodyFontSize. At most one gets the active
			// class, the one matching DisplaySettings, and none does when no settings are
			// available.
			sb.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
			{
				//menu item image
				sb.append("<div class=\"lateral_menu_item_img\">\n");
				sb.append("<span class=\"icon-fontsize\"></span>\n");
				sb.append("</div>\n");
				//menu item text
				sb.append("<div class=\"lateral_menu_item_text\">\n");

				// Example: with FontSize.M the class attribute becomes
				// "lateral_menu_item_text_zoomM  active".
				sb.append("<a class=\"" + "lateral_menu_item_text_zoomM " + (((displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.M) )?" active":"") + "\" href=\"javascript:setCurrentBodyFontSize('M');\">\n");
				sb.append("\t\t\t\t\t\t\tA\n");
				sb.append("\t\t\t\t\t\t\t</a>\n");
				sb.append("<a class=\"" + "lateral_menu_item_text_zoomL " + (((displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.L) )?" active":"") + "\" href=\"javascript:setCurrentBodyFontSize('L');\">\n");
				sb.append("\t\t\t\t\t\t\tA\n");
				sb.append("\t\t\t\t\t\t\t</a>\n");
				sb.append("<a class=\"" + "lateral_menu_item_text_zoomXL " + (((displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.XL) )?" active":"") +  "\" href=\"javascript:setCurrentBodyFontSize('XL');\">\n");
				sb.append("\t\t\t\t\t\t\tA\n");
				sb.append("\t\t\t\t\t\t\t</a>\n");
				sb.append("<div class=\"clear\"></div>\n");

				sb.append("</div>\n");
			}					
			sb.append("</div>\n");
		}
		//double border
		sb.append("<div class=\"lateral_menu_double_border\">\n");
		sb.append("</div>\n");
		//quit
		{
			sb.append(
					"<a class=\"lateral_menu_item\" href=\"");
			// The quit entry is always present and opens the exit dialog through the app object
			// instead of navigating.
			sb.append("javascript:app.displayExitDialog()");
			sb.append("\">\n");
			//menu item image
			sb.append("<div class=\"lateral_menu_item_img\">\n");
			sb.append("<span class=\"icon-power\"></span>\n");
			sb.append("</div>\n");
			//menu item text
			sb.append("<div class=\"lateral_menu_item_text\">");
			sb.append(Messages.get("menu.quit"));
			sb.append("</div>\n");
			sb.append("</a>\n");
		}
		//powered-by logo
		{
			// Emitted on every page. Only the logo link's href is optional.
			sb.append("<div class=\"lateral_menu_briravio\">\n");
			sb.append(Messages.get("menu.poweredByBriravio"));
			sb.append("\n");
			sb.append("<a class=\"logo_briravio\"");
			// When getPoweredByUrl returns null the anchor is written without an href, so the logo
			// is shown but cannot be followed.
			if (DiaporamaHelper.getPoweredByUrl(session) != null) {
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
		}
		//end of scroller content wrapper
		sb.append("</div>\n");
		//end of scroller wrapper
		sb.append("</div>\n");
		//end of lateral menu
		sb.append("</nav>\n");
		//lateral menu mask
		sb.append("<div class=\"lateral_menu_mask  display_none\">\n"); 
		// The mask starts hidden through display_none.
		sb.append("</div>\n");
		/**
		 * Main menu 
		 */ 
		sb.append("<nav class=\"");  
		{
			// The bottom bar's classes come from mainMenuClass, so main_menu_2 tracks the same
			// zoomKey value as creditsId.
			sb.append((mainMenuClass(session)));
		}
		sb.append("\">\n");
		//menu item - button back
		{
			sb.append(
					"<a class=\"main_menu_item  main_menu_item_1\" href=\"");
			sb.append("javascript:jsGo.go('goBack')");
			sb.append("\">\n");
			sb.append("<span><i class=\"icon-left-open\"></i></span>\n");
			sb.append("</a>\n");
		}
		//menu item - credits
		{
			sb.append(
					"<a class=\"main_menu_item  main_menu_item_2\"");
			// The second slot is always emitted to keep four slots, but it gets a link and a label
			// only when creditsId is set.
			if (creditsId != null) {
				sb.append(
						" href=\"");
				final String creditsUrl = "getInfoFoi?id=" + creditsId;
				sb.append("javascript:jsGo.go('" + creditsUrl + "')");
				sb.append("\"");
			}
			sb.append(">\n");
			sb.append("<span>");
			sb.append((creditsId != null)?Messages.get("bottomBar.credits"):"");
			sb.append("</span>\n");
			sb.append("</a>\n");
		}
		//menu item - empty
		{
			sb.append(
					"<a class=\"main_menu_item  main_menu_item_3\">\n");
			sb.append("<span></span>\n");
			sb.append("</a>\n");
		}
		//menu item - button close
		{
			sb.append(
					"<a class=\"main_menu_item  main_menu_item_4\" href=\"");
			// The close button is emitted whether or not a tour is active, and the tourId is
			// concatenated directly into the stopTour URL.
			final String stopTourUrl = "stopTour?tourId=" + tourId;
			sb.append("javascript:jsGo.go('" + stopTourUrl + "')");
			sb.append("\">\n");
			sb.append("<span><i class=\"icon-right-open\"></i></span>\n");
			sb.append("</a>\n");
		}
		//clearfix
		sb.append("<div class=\"clear\"></div>\n");
		//end of main menu
		sb.append("</nav> \n");
		/**
		 * Full screen diaporama
		 */
		if (hasFs) {
			// Only the empty fullscreen shell is written here (wrapper, pagination and close
			// link). Unlike the header slideshow, no slide markup is emitted for it in this
			// method.
			sb.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
			sb.append("<div class=\"swiper-wrapper\"></div>\n");
			sb.append("<div class=\"swiper-pagination\"></div>\n");
			//close full screen diaporama button
			sb.append("<a class=\"swiper-loupe  icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen();\">\n");
			sb.append("</a>\n");
			sb.append("</div>");
		}
		//end of wrapper 
		sb.append("</div>\n");
		/**
		 * Video scripts
		 */
		if (hasVideo) {
			// Declares the page-level videoToPlay read by pv(). The raw info URL is written in
			// single quotes.
			sb.append("<script type=\"text/javascript\" language=\"JavaScript\">");
			{
				sb.append("var videoToPlay='" + videoInfo.url + "';");
			}
			sb.append("</script>");
		}
		//video script
		if (hasVideo) {
			// pv() pauses the audio player if it is playing before starting the video, so the two
			// never play at once through this link.
			sb.append("<script type=\"text/javascript\" language=\"JavaScript\">\n");
			{
				sb.append("\t\tfunction pv() { \n");
				sb.append("\t\t\tif(jsSoundPlayer.isPlaying()) {\n");
				sb.append("\t\t\t\tpauseSound();\n");
				sb.append("\t\t\t}\n");
				sb.append("\t\t\tvideoPlayer.playVideo(videoToPlay);\n");
				sb.append("\t\t}\n");
			}
			sb.append("\t</script>");
		}
		// Emitted only when video exists and autoplay survived the onresume and gb checks above.
		if (hasVideo && videoInfo.autoPlay) {
			sb.append("<script type=\"text/javascript\" language=\"JavaScript\">");
			{
				final int delay;
				// Negative delays are clamped to 0. Example: a delay of -500 gives
				// "setTimeout('pv()',0);", and 1500 gives "setTimeout('pv()',1500);".
				sb.append(
						"\n" + "setTimeout('pv()'," + 
								(new Integer(((delay = videoInfo.delay) < 0)?0:delay)).toString() +
								");" + "\n");
			}
			sb.append("</script>");
		}
		/**
		 * Main script 
		 */
		sb.append("<script>\n");
		{
			// The ready handler starts the thumbnail slideshow and the audio player only when the
			// flags script enabled them, then binds the menu, mask and hover behaviours that exist
			// on every page.
			sb.append("\t\t$(document).ready(function(){\n");
			sb.append("\t\t\tpreventGhostClick(500);\n");
			sb.append("\t\t\tif(hasDiapo) {" + "\t\t\t\n");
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
			sb.append("\t\t});\n");
		}
		sb.append("\t</script>\n");
		sb.append("</body>\n");
		sb.append("</html>\n");
		// The finished markup is returned with the original request so the caller can associate
		// the page with it.
		return new NamedItem(sb.toString(), pageRequest);
	}
}
