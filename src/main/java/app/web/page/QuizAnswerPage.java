/*
 * Builds the whole HTML page shown after a quiz answer as one string and returns it inside a
 * NamedItem. createComponent pulls its collaborators (resource provider, URL builders, map layers,
 * display settings, session, page manager, duration provider and the request parameter map) out of
 * the ObjectList tag. It first decides the content: a slideshow taken from the POI's media, a
 * result message, and optional audio and video. It then writes head scripts, a header slideshow
 * with a win or lose banner, the article, bottom buttons, a lateral menu and a main menu. Session
 * values for tour, track and credits decide which menu items appear, and getMainMenuClass reads
 * the same tour key to build the main menu's CSS classes.
 */
package app.web.page;

import app.attributes.AppAttributeKeys;
import c.a.font.DisplaySettings;
import app.init.AppKeys;
import app.media.DurationProvider;
import app.poi.PoiKeys;
import app.poinumber.NumberStore;
import app.model.PageRequest;
import app.core.engine.tour.item.MediaItem;
import app.request.item.MessageLookup;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.layer.MapLayers;
import app.model.movie.DiaporamaArchive;
import app.resources.Component;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.resources.ItemFactory.Tag;
import app.core.Session;
import app.text.Messages;
import app.core.server.url.UrlBuilder;
import app.eldenor.PageManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Display quizz result
 */
public abstract class QuizAnswerPage extends QuizPageBase
{
	public QuizAnswerPage() { }

	/**
	 * Answers true for every request, so the forward button below always appears unless a subclass
	 * overrides this.
	 */
	@Override
	public boolean hasInfo(DiaporamaHelper.InfoRequest infoRequest) { return true; }

	/**
	 * Expects tag to be an ObjectList holding every collaborator, looked up by class, and request
	 * to be a PoiItem. A null request still passes the cast, so the null check right after it is
	 * reached and fails with code 0 "no quiz". A media SWF that is found but cannot be decoded is
	 * skipped quietly. A fullscreen SWF that cannot be decoded aborts the whole page with code 3.
	 */
	@Override
	public Component createComponent(PageRequest request, Tag tag) throws ResourceException {
		ObjectList list = (ObjectList)tag;
		PoiItem poiItem = (PoiItem)request;
		if (poiItem == null) throw new ResourceException(0, "no quiz");
		// Two URL builders are used: urlBuilderSrc comes from the resource provider's
		// configuration and builds static asset URLs (CSS, JS, the default image). urlBuilder
		// comes from the list and builds slideshow and media URLs.
		ResourceProvider mediaCenter = (ResourceProvider)list.findInstance(ResourceProvider.class);
		UrlBuilder urlBuilderSrc = mediaCenter.getConfiguration();
		UrlBuilder urlBuilder = (UrlBuilder)list.findInstance(UrlBuilder.class);
		MapLayers mapLayers = (MapLayers)list.findInstance(MapLayers.class);
		DisplaySettings displaySettings = (DisplaySettings)list.findInstance(DisplaySettings.class);

		StringBuffer s = new StringBuffer();

		String title = poiItem.getTitle();
		Session session = (Session)list.findInstance(Session.class);
		// These session values drive the menus: tourId enables the tour items, track enables
		// "about", and creditsId enables the credits item and the separator that precedes the tour
		// sub-items.
		String tourId = (String)session.get(PoiKeys.searchKey);
		String track = (String)session.get(AppKeys.trackKey);
		String creditsId = (String)session.get(AppKeys.zoomKey);
		PageManager pageManager = (PageManager)list.findInstance(PageManager.class);
		boolean hasMultiplePages = pageManager.hasMultiplePages();
		// numberStore is only dereferenced after a non-null tourId check, because each of its uses
		// below is short-circuited behind tourId != null.
		NumberStore numberStore = (NumberStore)session.get(AppAttributeKeys.FOI_LIST_KEY);
		DurationProvider provider = (DurationProvider)list.findInstance(DurationProvider.class);

		// The request parameters come in as a HashMap found in the tag list; "answer" selects the
		// result, and "onresume" and "gb" later switch off media autoplay.
		HashMap parameters = (HashMap)list.findInstance(HashMap.class);
		String state = (String)parameters.get("answer");
		// The score of the answer seeds the media search loop below, which starts at this value.
		int quizStateCode = scoreGoodAnswer(state);
		boolean swfMediaFound = false;

		// pause is the slide delay handed to buildDiaporamaScript; it stays at 3000 unless a
		// decoded slideshow provides its own pause time.
		int curseur = 0, pause = 0;
		List<DiaporamaHelper.ImageItem> itemList = null;
		boolean hasFS = false;
		List<DiaporamaHelper.ImageItem> itemListFS = null;
		// The cursor is set one below the start index because the loop increments it before its
		// first use.
		curseur = quizStateCode - 1;
		pause = 3000;

		// The loop tries media indexes until a slideshow decodes or the cursor reaches 2 or 3.
		// Traced: code 1 tries 1 and then 2. Code 0 tries 0, skips 1 and tries 2. Code 2 or 3
		// tries only that index. Each index is mapped through selectFallbackByIndex before it is
		// fetched from the POI.
		do {
			curseur = curseur + 1;
			// With a state code of 0, the media at index 1 is skipped
			if (quizStateCode != 0 || curseur != 1) {
				// Une image ou un SWF
				MediaItem mi = poiItem.getMedia(selectFallbackByIndex(curseur));
				// Media with no file name or an empty file name is skipped, and the loop moves on
				// to the next index.
				if (mi != null && mi.getFileName() != null && mi.getFileName().length() != 0) {

					// SWF
					if (mi.getFileName().equals("diaporama.swf")) {
						
						// The archive is found by file name and then filled from the media item's
						// own data. If decode returns false, nothing is recorded and the loop
						// keeps searching.
						DiaporamaArchive diapo = mediaCenter.findMovie(mi.getFileName());
						if (diapo.decode(mi.getData())) {

							// Image URLs are built with urlBuilder, so slides resolve through the
							// media builder, not the asset builder.
							itemList = DiaporamaHelper.buildTranslatedImageList(diapo, urlBuilder);
							pause = DiaporamaHelper.getPauseTime(diapo);

							// Un SWF en ressource pour les imagettes
							int maplayerIndexFS = selectIntByIndex(curseur);
							// selectIntByIndex gives the POI media index of the fullscreen
							// slideshow that matches this cursor. -1 means there is none, and
							// hasFS stays false.
							if (maplayerIndexFS != -1)
							{
								MediaItem miFS = poiItem.getMedia(maplayerIndexFS);
								if (miFS != null && miFS.getFileName() != null && miFS.getFileName().length() != 0) {
									// Only a fullscreen media also named diaporama.swf is decoded.
									// Any other name leaves hasFS false without error. A decode
									// failure here throws and stops the page, unlike the main
									// slideshow.
									if (miFS.getFileName().equals("diaporama.swf")) {
										DiaporamaArchive diapoFS = mediaCenter.findMovie(miFS.getFileName());
										if (diapoFS.decode(miFS.getData())) {
											itemListFS = DiaporamaHelper.buildTranslatedImageList(diapoFS, urlBuilder);
											hasFS = true;
										} else {
											throw new ResourceException(3, "quizz diaporama fs can't be decoded");
										}
									}
								}
							}
							// Set once the main slideshow decoded, whether or not a fullscreen
							// list was found; this ends the loop.
							swfMediaFound = true;
						}
					}
				}
			}
		} while (curseur != 2 && swfMediaFound == false && curseur != 3);

		// Si pas de bonne media
		if(swfMediaFound == false) {
			// Fallback when no slideshow decoded: a single slide at index 0, 480 by 320, pointing
			// to the default quiz image built as an absolute asset URL.
			itemList = new ArrayList<>(1);
			DiaporamaHelper.ImageItem item = new DiaporamaHelper.ImageItem();
			item.imageName = urlBuilderSrc.build("/images/quiz/quizz_defaut.jpg", true);
			item.index = 0;
			item.height = 320;
			item.width = 480;
			itemList.add(item);
		}

		// Texte
		String message = null;
		// Message choice: scoreGoodAnswer == 1 gives BRAVO, scoreBadAnswer == 1 gives PAS_BRAVO,
		// and anything else tries PAS_BRAVO2 before PAS_BRAVO. If all lookups return null,
		// StringBuffer appends the text "null" into the description.
		if (scoreGoodAnswer(state) == 1)
		{
			// Each branch passes a different second count to the lookup: getFourthSlotValue for
			// BRAVO, getFirstSlotCount for PAS_BRAVO, and getSecondSlotCount for PAS_BRAVO2.
			message = MessageLookup.lookup(poiItem, mapLayers, getTargetCount(), getFourthSlotValue(), "BRAVO");
		}
		else if (scoreBadAnswer(state) == 1)
		{
			message = MessageLookup.lookup(poiItem, mapLayers, getTargetCount(), getFirstSlotCount(), "PAS_BRAVO");
		}
		else {
			// Essais de trouver le message pas bravo 2
			message = MessageLookup.lookup(poiItem, mapLayers, getTargetCount(), getSecondSlotCount(), "PAS_BRAVO2");
			// Si pas de message pas bravo2, on prend pas bravo 1
			if (message == null || message.length() == 0) {
				message = MessageLookup.lookup(poiItem, mapLayers, getTargetCount(), getFirstSlotCount(), "PAS_BRAVO");
			}
		}

		// Audio
		int c = scoreGoodAnswer(state) == 1 ? 12 : 13;

		// Video
		int cv = scoreGoodAnswer(state) == 1 ? 17 : 18;

		
		//If there is an onresume/gb url, flag the page to not make its audio autoplayable
		String onresumeVal = (String)parameters.get("onresume");
		// A parameter counts as present only when it is non-null and non-empty; either one being
		// present is enough to turn off autoplay below.
		boolean hasOnResume = (onresumeVal != null && onresumeVal.length() != 0);
		String gbVal = (String)parameters.get("gb");
		boolean hasGb = (gbVal != null && gbVal.length() != 0);
		
		// Audio normal
		DiaporamaHelper.AudioSpec audioSpec = getAudioSpec(poiItem, c, true);
		// audioSpec was looked up with slot c, which is 12 after scoreGoodAnswer returns 1 and 13
		// otherwise. hasAudio becomes true only when the spec exists and its URL builds to a
		// non-null absolute URL.
		boolean hasAudio = false;

		if (audioSpec != null) {
			String absoluteURL = urlBuilder.build(audioSpec.url, true);
			if (absoluteURL != null) {
				hasAudio = true;
			}
		}

		// The duration stays "?" when there is no audio or no duration provider. Otherwise the
		// absolute URL is built again and the provider's value is formatted. The label then reads,
		// for example, "Audio (?)".
		String durationAudio = "?";
		if (hasAudio && provider != null)
		{
			String absoluteUrl = urlBuilder.build(audioSpec.url, true);
			durationAudio = formatDuration
				(provider.getDuration(absoluteUrl));
		}

		//overwrite the page's audio autoplay in case there is an onresume/gb
		if (hasAudio && (hasOnResume || hasGb))
			audioSpec.autoPlay = false;
		
		// Video
		DiaporamaHelper.AudioInfo videoInfo = getAudioInfo(poiItem, cv);
		// The same test applies to video, using slot cv (17 after a good answer, 18 otherwise)
		// with getAudioInfo. getVideo is true only if the info exists and its URL builds.
		boolean getVideo = false;
		if (videoInfo != null) {
			String absoluteURL = urlBuilder.build(videoInfo.url, true);
			if (absoluteURL != null) {
				getVideo = true;
			}
		}

		// Mirrors the audio duration: "?" is kept unless both video and a provider are present.
		String durationVideo = "?";
		if (getVideo && provider != null)
		{
			String absoluteUrl = urlBuilder.build(videoInfo.url, true);
			durationVideo = formatDuration
				(provider.getDuration(absoluteUrl));
		}

		//overwrite the page's video autoplay in case there is an onresume/gb
		if (getVideo && (hasOnResume || hasGb))
			videoInfo.autoPlay = false;
		
		// The InfoRequest carries the next-page URL from buildTargetUrl; hasInfo(ir) gates the
		// forward button, and ir.url becomes that button's target.
		DiaporamaHelper.InfoRequest ir = new DiaporamaHelper.InfoRequest(buildTargetUrl(poiItem), null, null);

		// ========================================================

		s.append("<!doctype html>\n");
		s.append("<html lang=\"fr\">\n");
		s.append("<head>\n");
		s.append("<meta charset=\"UTF-8\">\n");
		s.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		s.append("<link type=\"text/css\" href=\"").append(urlBuilderSrc.build ("/css/briravio/reset.min.css", true)).append("\" rel=\"stylesheet\">\n");
		s.append("<link type=\"text/css\" href=\"").append(urlBuilderSrc.build ("/css/briravio/layout.min.css", true)).append("\" rel=\"stylesheet\">\n");
		s.append("<link type=\"text/css\" href=\"").append(urlBuilderSrc.build ("/css/theme/theme.min.css", true)).append("\" rel=\"stylesheet\">\n");
		// The flags script receives hasFS and hasAudio as decided above, so these head scripts
		// must stay after all media decisions have been made.
		s.append("<script>").append(buildFlagsScript(true, hasFS, hasAudio)).append("</script>\n");
		s.append("<script>").append(buildDiaporamaScript(itemList, pause)).append("</script>");
		// Globals for the fullscreen slideshow are written only when a fullscreen list was
		// decoded; the fullscreen script that follows is emitted under the same condition.
		if(hasFS) {
			s.append("<script>\n");
			s.append("\t\tvar swiperFull;\n");
			s.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n");
			s.append("\t\tvar isFullLegendeDisplayed = true;\n");
			s.append("\t\tvar isFullLegendeToggleClicked = false;\n");
			s.append("\t\tvar isFullDiaporamaBeingDisplayed = false;\n");
			s.append("\t\tvar buttonLegendeText = \"Légende\";\n");
			s.append("\t</script>");
		}
		if(hasFS) {
			s.append("<script>").append(buildFullscreenScript(itemListFS)).append("</script>");
		}
		s.append("<script>\n");
		s.append("\t\tvar lateral_menu_is_open = false;\n");
		s.append("\t</script>\n");
		// Emits setBodyFontSize, which maps 'fontSize_M' to M and 'fontSize_L' to L. Any other
		// value, including 'fontSize_XL', falls through to XL. It returns its argument unchanged.
		s.append("<script>").append(new StringBuilder().append("function setBodyFontSize").append("(fontSize)\t").append("{ ").append("if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); }").append(" return fontSize; }").toString()).append("</script>\n");
		s.append("<script>\n");
		// This 5000 ms value is passed to hideQuizAnswerWordWrapper in the ready handler at the
		// end of the page.
		s.append("\t\tvar hidehideQuizAnswerWordWrapper_timer = 5000;\n");
		s.append("\t</script>\n");
		if(hasAudio) {
			String audioUrl = audioSpec.url;
			boolean autoplay = audioSpec.autoPlay;
			int delay = audioSpec.delay;
			// Writes the audio globals from the spec's relative URL, not the absolute one built
			// earlier. The delay is written only when autoplay is on; otherwise it is written as
			// 0. For example, autoplay true with delay 2000 gives "var autoplayDelay = 2000;".
			s.append("<script>").append(new StringBuilder().append("var audioUrl='").append(audioUrl).append("';").append("var autoplayAudio = ").append(autoplay ? "true" : "false").append(";").append("var autoplayDelay = ").append(autoplay ? delay : "0").append(";").toString()).append("</script>");
		}

		// Playback helpers are defined only for pages with audio; initSound starts the sound
		// through jsSoundPlayer and pauseSound pauses the URL held in the audioUrl global.
		if(hasAudio) {
			s.append("<script>\n");
			s.append("\t\tvar player_audio_progressbar_is_touched = false;\n");
			s.append("\t\tvar isPlayingAudioInterval;\n");
			s.append("\t\tfunction initSound(audioUrl) {\n");
			s.append("\t\t\tjsSoundPlayer.playNcSoundWithoutMC(audioUrl, false);\n");
			s.append("\t\t}\n");
			s.append("\t\tfunction playSound() {\n");
			s.append("\t\t\tjsSoundPlayer.play();\n");
			s.append("\t\t}\n");
			s.append("\t\tfunction pauseSound() {\n");
			s.append("\t\t\tjsSoundPlayer.pauseNcSoundWithoutMC(audioUrl);\n");
			s.append("\t\t}\n");
			s.append("\t</script>");
		}
		// Library scripts load after the inline configuration scripts, so the globals above exist
		// before these files run.
		s.append("<script type=\"text/javascript\" src=\"").append(urlBuilderSrc.build ("/js/briravio/jquery.min.js", true)).append("\"></script>\n");
		s.append("<script type=\"text/javascript\" src=\"").append(urlBuilderSrc.build ("/js/briravio/jquery.nicescroll.min.js", true)).append("\"></script>\n");
		s.append("<script type=\"text/javascript\" src=\"").append(urlBuilderSrc.build ("/js/briravio/quo.min.js", true)).append("\"></script>\n");
		s.append("<script type=\"text/javascript\" src=\"").append(urlBuilderSrc.build ("/js/briravio/idangerous.swiper.min.js", true)).append("\"></script>\n");
		s.append("<script type=\"text/javascript\" src=\"").append(urlBuilderSrc.build ("/js/briravio/briravio.min.js", true)).append("\"></script>\n");
		s.append("</head>\n");
		// Without display settings the body falls back to the fontSize_M class; the other two
		// classes are always added.
		s.append("<body id=\"page_quiz_answer\" class=\"").append(new StringBuilder().append(displaySettings != null ? displaySettings.getBodyClass() : "fontSize_M").append(" ").append("pageQuizAnswer").append(" ").append("body_with_bottom_button_wrapper").toString()).append("\">\n");
		s.append("<div class=\"wrapper\">\n");
		s.append("<div class=\"main_content\">\n");
		s.append("<div class=\"body_background_wrapper\">\n");
		s.append("<div class=\"body_background\">\n");
		s.append("</div>\n"); // .body_background
		s.append("</div>\n"); // .body_background_wrapper

		// ========================================================

		{ // header

			// The ratio comes from the chosen slide list, which is either a decoded slideshow or
			// the single default slide, and sets the container's padding-bottom percentage.
			String ratio = getRatioPercent(itemList);

			s.append("<header>\n");
			s.append("<div class=\"header_wrapper\">\n");
			{ // swiper-container
				s.append("<div class=\"swiper-container\" style=\"").append("padding-bottom: " + ratio + "%;").append("\">\n");
				{
					s.append("<div class=\"swiper-wrapper\">\n");
					{
						// One slide per image item, in list order; the fallback list always holds
						// exactly one.
						for (Iterator it = itemList.listIterator();it.hasNext();) {
							DiaporamaHelper.ImageItem imageItem = (DiaporamaHelper.ImageItem)it.next();
							s.append("<div class=\"swiper-slide\">\n");

							// Ajout legende
							String legende = imageItem.legendText;
							// A caption block is written only for a non-empty legend, so slides
							// without a legend carry only their image.
							if (legende != null && legende.length() != 0) {
								s.append("<div class=\"swiper-legende\">\n");
								s.append("<div class=\"swiper-legende-text\">").append(imageItem.legendText).append("</div>\n");
								s.append("</div>");
							}

							// imageName is used as the src as it stands; slideshow names were
							// built with urlBuilder, and the fallback name with urlBuilderSrc.
							s.append("<img src=\"").append(imageItem.imageName).append("\">");
							s.append("</div>\n"); // .swiper-slide
						}
					}
					s.append("</div>\n"); // .swiper-wrapper
				}
				s.append("</div> \n"); // .swiper-container
				s.append("<a class=\"swiper-loupe  icon-zoom-in\" href=\"javascript:openDiaporamaFullscreen();\">\n");
				s.append("</a>\n"); // .swiper-loupe
				// Pagination
				s.append("<div class=\"swiper-pagination\">\n");
				s.append("<div class=\"clear\"></div>\n");
				s.append("</div>\n"); // .swiper-pagination
				// The banner wrapper is the element that hideQuizAnswerWordWrapper acts on after
				// the 5000 ms timer.
				s.append("<div class=\"quiz_answer_word_wrapper\">\n");
				// The banner is chosen by a case-insensitive match of the raw state against
				// "good". The message above is chosen by scoreGoodAnswer(state), so the two are decided
				// separately.
				s.append("<div class=\"").append(new StringBuilder().append("quiz_answer_word  animated  bounceIn ").append((state.equalsIgnoreCase("good") ? "quiz_answer_word_win" : "quiz_answer_word_lose")).toString()).append("\">").append(Messages.get(state.equalsIgnoreCase("good") ? "quiz.win" : "quiz.lose")).append("</div>\n");
				s.append("</div>\n");
			}

			s.append("</div>"); // .header_wrapper
			s.append("<div class=\"clear\"></div>\n");
			s.append("</header>"); // header
		}

		// ========================================================

		{ // article

			// page_title_wrapper
			String titleClassSuffix = "";
			s.append("<article>\n");
			// The suffix is empty, so the class is plain page_title_wrapper.
			s.append("<div class=\"").append(new StringBuilder().append("page_title_wrapper").append(titleClassSuffix).toString()).append("\">\n");
			{ // page_title_wrapper
				s.append("<div class=\"page_title_text\">").append(title).append("</div>\n");
				s.append("<div class=\"clear\"></div>\n");
			}
			s.append("</div>\n"); // .page_title_wrapper

			// Border
			if(!hasAudio) {
				// The plain border appears only when there is no audio player, which would
				// otherwise take its place under the title.
				s.append("<div class=\"border\"></div>");
			}
	
			// Audio
			if(hasAudio) {
				String player_audio_wrapper_class = "player_audio_wrapper";
				// The show_text class is always added, so the label and duration text are shown in
				// every audio player written here.
				player_audio_wrapper_class = player_audio_wrapper_class + "  player_audio_wrapper_show_text";
				s.append("<div class=\"").append(player_audio_wrapper_class).append("\">\n");
				{
					s.append("<a class=\"player_audio_button  player_audio_button_play\" href=\"javascript:playPausePlayerAudio();\">\n");
					s.append("</a>\n");
					s.append("<div class=\"player_audio_progress_wrapper\">\n");
					{
						s.append("<div class=\"player_audio_progress\">\n");
						// The label falls back to the poi.audio message when the spec label is
						// null or empty. The duration is appended in parentheses, for example
						// "Audio (1:20)".
						s.append("<a class=\"player_audio_progress_text\" href=\"javascript:playPausePlayerAudio();\">").append(new StringBuilder().append((audioSpec.label != null && audioSpec.label.length() != 0) ? audioSpec.label : Messages.get("poi.audio")).append((durationAudio == null ? "" : " (" + durationAudio + ")")).toString()).append("</a>\n");
						s.append("<div class=\"player_audio_progressbar_wrapper\">\n");
						s.append("<input type=\"range\" class=\"player_audio_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">\n");
						s.append("<div class=\"player_audio_progressbar_total\">\n");
						s.append("<div class=\"player_audio_progressbar_current\">\n");
						s.append("</div>\n"); // .player_audio_progressbar_current
						s.append("</div>\n"); // .player_audio_progressbar_total
						s.append("</div>\n"); // .player_audio_progressbar_wrapper
						s.append("</div>\n"); // .player_audio_progress
					}
					s.append("</div>\n"); // .player_audio_progress_wrapper
					s.append("<div class=\"clear\">\n");
					s.append("</div>\n"); // .clear
				}
				s.append("</div>"); // .player_audio_wrapper
			}

			// Video
			if(getVideo == true) {
				{
					// The video link calls pv(), which is defined in a script near the end of the
					// page, only when getVideo is true.
					String player_video_link = "javascript:pv()";
					s.append("<a class=\"player_video_wrapper\" href=\"").append(player_video_link).append("\">\n");
					s.append("<div class=\"player_video_button  player_video_button_play\">\n");
					s.append("</div>\n"); // .player_video_button
					s.append("<div class=\"player_video_progress_wrapper\">\n");
					s.append("<div class=\"player_video_progress\">\n");
					// Same label rule as audio, with poi.video as the fallback text.
					s.append("<div class=\"player_video_progress_text\">").append(new StringBuilder().append((videoInfo.label != null && videoInfo.label.length() != 0) ? videoInfo.label : Messages.get("poi.video")).append((durationVideo == null ? "" : " (" + durationVideo + ")")).toString()).append("</div>\n");
					s.append("</div>\n"); // .player_video_progress
					s.append("</div>\n"); // .player_video_progress_wrapper
					s.append("<div class=\"clear\">\n");
					s.append("</div>\n"); // .clear
					s.append("</a>"); // .player_video_wrapper
				}
			}

			// The message chosen earlier is appended as it stands, so any markup it holds is
			// rendered as HTML.
			s.append("<div class=\"description\">").append(message).append("</div>\n");
			s.append("</article>\n");
		}

		s.append("</div> \n"); // .main_content

		// ========================================================

		{

			// bottom_button_wrapper
			// 2 boutons dans bottom_button_wrapper
			if (isAvailable()|| hasInfo(ir)) {
				// The wrapper is written only when at least one of its two buttons will appear,
				// which keeps an empty bar off the page.
				s.append("<div class=\"bottom_button_wrapper\">\n");
				{ // bottom_button_container
					s.append("<div class=\"bottom_button_container\">\n");

					////////////////////////// GO BACK IMAGE
					//REPLAY
					if (isAvailable()) {
						// Replay returns to the previous page through jsGo.go('goBack').
						s.append("<a class=\"bottom_button  bottom_button_retour\" href=\"");
						s.append("javascript:jsGo.go('goBack')");
						s.append("\">\n");
						{
							s.append("<div class=\"button_text_wrapper\">\n");
							{
								s.append("<div class=\"button_text\">").append(Messages.get("button.replay")).append("</div>\n");
							}
							s.append("</div>\n"); // .button_text_wrapper
						}
						s.append("</a>");
					}

					// Forward
					if (hasInfo(ir)) {
						s.append("<a class=\"bottom_button  bottom_button_continuer\" href=\"");
						// The forward target is ir.url, the URL built by buildTargetUrl for the
						// InfoRequest.
						s.append("javascript:jsGo.go('" + ir.url + "')");
						s.append("\">\n");
						{
							s.append("<div class=\"button_text_wrapper\">\n");
							{
								s.append("<div class=\"button_text\">").append(Messages.get("button.continue")).append("</div>\n");
							}
							s.append("</div>\n"); // .button_text_wrapper
						}
						s.append("</a>");
					}
					
					s.append("</div>\n");
				}
				s.append("</div>");
			}

			// The menu button and the menu title both call displayLateralMenu, which opens and
			// closes the same nav.
			s.append("<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"javascript:displayLateralMenu();\">\n");
			s.append("</a>\n"); // .lateral_menu_button

			// ========================================================
			// Lateral Menu
			// ========================================================

			{ // lateral_menu
				s.append("<nav class=\"lateral_menu\">\n");
				{ // lateral_menu_title
					s.append("<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">").append(Messages.get("menu.title")).append("</a>\n");
					{ // lateral_menu_content_wrapper

						// Options lateral
						{
							s.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
							s.append("<div class=\"lateral_menu_content_wrapper\">\n");
							{

								// Lateral menu begin
								{ // Direct to WELCOME PAGE
									{
										// The home item is always present and always leads to
										// getWelcomePage.
										s.append("<a class=\"lateral_menu_item\" href=\"");
										s.append("javascript:jsGo.go('" + "getWelcomePage" + "')");
										s.append("\">\n");
										{
											s.append("<div class=\"lateral_menu_item_img\">\n");
											{
												s.append("<span class=\"icon-home\"></span>\n");
											}
											s.append("</div>\n"); // .lateral_menu_item_img
											s.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.home")).append("</div>\n");
										}
										s.append("</a>\n"); // .lateral_menu_item
									}
									// A double border follows the home item on every page.
									s.append("<div class=\"lateral_menu_double_border\">\n");
									s.append("</div>\n"); // .lateral_menu_double_border

									// Page d accueil tour FOI
									if (tourId != null || !hasMultiplePages) {
										{

											{
												// This item appears when a tour is active or when
												// there is only one page. With a tour it targets
												// that tour's info page; otherwise it targets the
												// first page id.
												s.append("<a class=\"lateral_menu_item\" href=\"");
												// Without a tour and with a single page, the first
												// page id is used. This assumes getPages() returns
												// at least one entry.
												String welcome_target = "getInfoFoi?id=" + (tourId != null ? tourId : pageManager.getPages()[0]);
												s.append("javascript:jsGo.go('").append(welcome_target).append("')");
												s.append("\">\n");
												{
													s.append("<div class=\"lateral_menu_item_img\">\n");
													{
														s.append("<span class=\"icon-location\"></span>\n");
													}
													s.append("</div>\n"); // .lateral_menu_item_img
													s.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.yourTour")).append("</div>\n");
												}
												s.append("</a>"); // .lateral_menu_item
											}
											
										}
									}

									// The simple border before the steps item follows the same
									// tourId test as the item, so the two appear together.
									if (tourId != null) {
										{ // .lateral_menu_simple_border
											s.append("<div class=\"lateral_menu_simple_border\">\n");
											s.append("</div>");
										}
									}

									// Show STEP
									// FOI steps
									if (tourId != null) {
										{

											{
												// The steps item depends only on a tour being
												// active; unlike the main menu, it is not gated by
												// hasShowSteps.
												String steps_target = "getRoutePOIs";
												s.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
												s.append("javascript:jsGo.go('").append(steps_target).append("')");
												s.append("\">\n");
												{
													s.append("<div class=\"lateral_menu_item_img\">\n");
													{
														s.append("<span class=\"icon-th-list\"></span>\n");
													}
													s.append("</div>\n"); // lateral_menu_item_img
													s.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.steps")).append("</div>\n");
												}
												s.append("</a>"); // .lateral_menu_item
											}
											
										}
									}

									// If enable, show "Enter your": code
									
									if (tourId != null && (numberStore.hasKeysWithPrefix(tourId) || creditsId != null || DiaporamaHelper.hasStopRouteButton(session)))
									{
										// This separator appears only with an active tour and when
										// at least one of these is true: the number store has keys
										// under that tour id, a credits id is set, or the
										// stop-route button is enabled.
										s.append("<div class=\"lateral_menu_simple_border\">\n"); // lateral_menu_simple_border
										s.append("</div>");
									}

									// Boutons COde
									// only POI
									if (tourId != null && numberStore.hasKeysWithPrefix(tourId))
									{

										{
											// The code entry appears only when the number store
											// holds keys prefixed by the current tour id.
											String code_target = "getPoiNumber";
											s.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
											s.append("javascript:jsGo.go('").append(code_target).append("')");
											s.append("\">\n");
											{
												s.append("<div class=\"lateral_menu_item_img\">\n");
												{
													s.append("<span class=\"icon-input-text\"></span>\n");
												}
												s.append("</div>\n"); // lateral_menu_item_img
												s.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.enterCode")).append("</div>\n");
											}
											s.append("</a>"); // .lateral_menu_item
										}
										
									}// fin existe foi
									// Boutons Credit
									// only POI
									if (tourId != null && numberStore.hasKeysWithPrefix(tourId))
									{
										{ // .lateral_menu_simple_border
											// Uses the same condition as the code item, so this
											// border appears exactly when that item does.
											s.append("<div class=\"lateral_menu_simple_border\">\n");
											s.append("</div>");
										}
									}

									if (creditsId != null)
									{
										{

											{
												// Credits depend only on creditsId, not on a tour.
												// Without a tour they can appear with no separator
												// from the preceding items.
												String about_target = "getInfoFoi?id=" + creditsId;
												s.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
												s.append("javascript:jsGo.go('").append(about_target).append("')");
												s.append("\">\n");
												{
													s.append("<div class=\"lateral_menu_item_img\">\n");
													{
														s.append("<span class=\"icon-info\"></span>\n");
													}
													s.append("</div>\n"); // lateral_menu_item_img
													s.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.credits")).append("</div>\n");
												}
												s.append("</a>"); // .lateral_menu_item
											}
											
										}
									}

									// Boutons STOP FOI
									// Sub only foi courant

									if (tourId != null && DiaporamaHelper.hasStopRouteButton(session))
									{
										{ // .lateral_menu_simple_border
											// The border and the stop item below share one
											// condition, so they always appear together.
											s.append("<div class=\"lateral_menu_simple_border\">\n");
											s.append("</div>");
										}
									}
									//
									// Boutons STOP FOI
									// Sub only foi courant

									if (tourId != null && DiaporamaHelper.hasStopRouteButton(session))
									{
										{

											{
												// The stop URL embeds the current tour id, for
												// example getAlertStopTour?tourId=t1.
												String path = "javascript:jsGo.go('getAlertStopTour?tourId=" + tourId + "')";
												s.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
												s.append(path);
												s.append("\">\n");
												{
													s.append("<div class=\"lateral_menu_item_img\">\n");
													{
														s.append("<span class=\"icon-logout\"></span>\n");
													}
													s.append("</div>\n"); // lateral_menu_item_img
													s.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.stopTour")).append("</div>\n");
												}
												s.append("</a>"); // .lateral_menu_item
											}
										}
									}


									// Closes the tour section; the map item after it is written
									// unconditionally.
									s.append("<div class=\"lateral_menu_double_border\">\n");
									s.append("</div>\n"); // .lateral_menu_double_border

									// Map
									{
										String map_target = "getMapIFoiList";
										s.append("<a class=\"lateral_menu_item\" href=\"");
										s.append("javascript:jsGo.go('").append(map_target).append("')");
										s.append("\">\n");
										{ // lateral_menu_item_map
											s.append("<div class=\"lateral_menu_item_img\">\n");
											{
												s.append("<span class=\"icon-map\"></span>\n");
											}
											s.append("</div>\n"); // .lateral_menu_item_img
											s.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.map")).append("</div>\n");
										}
										s.append("</a>\n"); // .lateral_menu_item
									}

									s.append("<div class=\"lateral_menu_double_border\">\n");
									s.append("</div>\n"); // .lateral_menu_double_border

									// Show FOI list
									if (hasMultiplePages && tourId == null)
									{
										{
											// The tours list appears only when there are several
											// pages and no tour is active; the border after it
											// uses the same test.
											String foi_target = "getRoutes";
											s.append("<a class=\"lateral_menu_item\" href=\"");
											s.append("javascript:jsGo.go('").append(foi_target).append("')");
											s.append("\">\n");
											{ // lateral_menu_item_route
												s.append("<div class=\"lateral_menu_item_img\">\n");
												{
													s.append("<span class=\"icon-list-current\"></span>\n");
												}
												s.append("</div>\n"); // .lateral_menu_item_img
												s.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.theTours")).append("</div>\n");
											}
											s.append("</a>"); // .lateral_menu_item
										}

									}

									if (hasMultiplePages && tourId == null)
									{ // .lateral_menu_double_border
										s.append("<div class=\"lateral_menu_double_border\">\n");
										s.append("</div>");
									}

									// About
									if (track != null) {
										{

											{
												// The about item appears when the session holds a
												// track id and points to that id's info page.
												String welcome_target = "getInfoFoi?id=" + track;
												s.append("<a class=\"lateral_menu_item\" href=\"");
												s.append("javascript:jsGo.go('").append(welcome_target).append("')");
												s.append("\">\n");
												{
													s.append("<div class=\"lateral_menu_item_img\">\n");
													{
														s.append("<span class=\"icon-copyright\"></span>\n");
													}
													s.append("</div>\n"); // lateral_menu_item_img
													s.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.about")).append("</div>\n");
												}
												s.append("</a>"); // .lateral_menu_item
											}
											
										}
									}

									s.append("<div class=\"lateral_menu_double_border\">\n");
									s.append("</div>\n"); // .lateral_menu_double_border

									// Share
									if (DiaporamaHelper.hasShare(session)) {
										// Share and its border are both gated by hasShare on the
										// session, which is checked once for each.
										String shareString = "javascript:shareDialog.show()";
										{
											s.append("<a class=\"lateral_menu_item\" href=\"");
											s.append(shareString);
											s.append("\">\n");
											{
												s.append("<div class=\"lateral_menu_item_img\">\n");
												{
													s.append("<span class=\"icon-share-android\"></span>\n");
												}
												s.append("</div>\n"); // .lateral_menu_item_img
												s.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.share")).append("</div>\n");
											}
											s.append("</a>"); // .lateral_menu_item
										}
										
									}

									if (DiaporamaHelper.hasShare(session))
									{ // .lateral_menu_double_border
										s.append("<div class=\"lateral_menu_double_border\">\n");
										s.append("</div>");
									}

									{ // lateral_menu_item lateral_menu_item_fontsize
										// The font-size row has one link per size; each sets the
										// body size through setCurrentBodyFontSize.
										s.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
										{ // .lateral_menu_item_img
											s.append("<div class=\"lateral_menu_item_img\">\n");
											{
												s.append("<span class=\"icon-fontsize\"></span>\n");
											}
											s.append("</div>\n"); // .lateral_menu_item_img
										}
										{ // .lateral_menu_item_text
											s.append("<div class=\"lateral_menu_item_text\">\n");
											{ // .lateral_menu_item_text_zoomM
												{
													// A link gets the active class only when display
													// settings exist and their size matches it. Without
													// settings, no size is marked active.
													s.append("<a class=\"").append(new StringBuilder().append("lateral_menu_item_text_zoomM").append(" ").append(displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.M ? " active" : "").toString()).append("\"").append(" href=\"javascript:setCurrentBodyFontSize('M');\">\n");
													{
														s.append("\t\t\t\t\t\t\tA\n");
													}
													s.append("\t\t\t\t\t\t\t</a>\n");

												}
											}


											{ // .lateral_menu_item_text_zoomL
												{
													s.append("\t\t\t\t<a class=\"").append(new StringBuilder().append("lateral_menu_item_text_zoomL").append(" ").append(displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.L ? " active" : "").toString()).append("\"").append(" href=\"javascript:setCurrentBodyFontSize('L');\">\n");
													{
														s.append("\t\t\t\t\t\t\tA\n");
													}
													s.append("\t\t\t\t\t\t\t</a>\n");

												}
											}	

											{ // .lateral_menu_item_text_zoomXL
												{
													s.append("<a class=\"").append(new StringBuilder().append("lateral_menu_item_text_zoomXL").append(" ").append(displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.XL ? " active" : "").toString()).append("\"").append(" href=\"javascript:setCurrentBodyFontSize('XL');\">\n");
													{
														s.append("\t\t\t\t\t\t\tA\n");
													}
													s.append("\t\t\t\t\t\t\t</a>\n");

												}
											}	

											s.append("<div class=\"clear\"></div>\n");// .lateral_menu_item_text_zoom
										}
										s.append("</div>\n"); // .lateral_menu_item_text
									}
									// Closes the lateral_menu_item_fontsize container opened
									// above.
									s.append("</div>\n");

									// .lateral_menu_item lateral_menu_item_fontsize


									s.append("<div class=\"lateral_menu_double_border\">\n");
									s.append("</div>\n"); // .lateral_menu_double_border
									{
										// Quit opens the app's exit dialog rather than navigating.
										String close_target = "javascript:app.displayExitDialog()";
										s.append("<a class=\"lateral_menu_item\" href=\"");
										s.append(close_target);
										s.append("\">\n");
										{ // lateral_menu_item_close
											s.append("<div class=\"lateral_menu_item_img\">\n");
											{
												s.append("<span class=\"icon-power\"></span>\n");
											}
											s.append("</div>\n"); // .lateral_menu_item_img
											s.append("<div class=\"lateral_menu_item_text\">").append(Messages.get("menu.quit")).append("</div>\n");
										}
										s.append("</a>\n"); // .lateral_menu_item
									}
									

									// Powered-by block
									{

										s.append("<div class=\"lateral_menu_briravio\">\n");
										s.append(Messages.get("menu.poweredByBriravio")).append("\n");
										s.append("<a class=\"logo_briravio\"");

										// The logo link gets an href only when a powered-by URL is
										// set in the session; otherwise it is an anchor without a
										// target.
										if (DiaporamaHelper.getPoweredByUrl(session) != null) {
											s.append(" href=\"");
											s.append(DiaporamaHelper.getPoweredByUrl(session));
											s.append("\"");	
										}
										s.append(">\n");
										s.append("</a>\n"); // powered-by logo
										s.append("<br>\n");
										s.append(Messages.get("menu.poweredByBriravio2")).append("\n");
										s.append("</div>\n"); // powered-by block
									}
								}
							}
							s.append("</div>\n"); // .lateral_menu_content_wrapper
							s.append("</div>\n"); // .lateral_menu_scroller_wrapper
						}
					}
				}
				s.append("</nav>\n"); // .lateral_menu
				// The mask starts hidden through display_none and is paired with
				// bindLateralMenuMaskTouch in the ready handler.
				s.append("<div class=\"lateral_menu_mask  display_none\">\n");
				s.append("</div>\n"); // .lateral_menu_mask
			}

			// ========================================================
			// Main Menu
			// ========================================================

			s.append("<nav class=\"").append(getMainMenuClass(session)).append("\">\n");
			{
				// Left
				{
					// The left arrow uses the same goBack target as the replay button.
					String button_back_target = "goBack";
					s.append("<a class=\"main_menu_item  main_menu_item_1\" href=\"");
					s.append("javascript:jsGo.go('").append(button_back_target).append("')");
					s.append("\">\n");
					{ // .main_menu_item
						s.append("<span><i class=\"icon-left-open\"></i></span>\n");
					}
					s.append("</a>\n"); // .main_menu_item
				}

				// Steps
				{
					// Slot 2 always takes up its place in the bar. With a tour it becomes a link
					// and gets its text only when hasShowSteps allows it; otherwise it is an empty
					// anchor.
					if (tourId != null) {
						String steps_target = "getRoutePOIs";
						s.append("<a class=\"main_menu_item  main_menu_item_2\"");
						if (tourId != null && hasShowSteps(session))
						{
							s.append(" href=\"");
							s.append("javascript:jsGo.go('").append(steps_target).append("')");
							s.append("\"");
						}
						s.append(">\n");
						{ // .main_menu_item
							s.append("<span>");
							if (tourId != null && hasShowSteps(session))
								s.append(Messages.get("bottomBar.steps"));
							s.append("</span>\n");
						}
						s.append("</a>\n"); // .main_menu_item
					} else {
						s.append("<a class=\"main_menu_item  main_menu_item_2\">\n");
						{ // .main_menu_item
							s.append("<span></span>\n");
						}
						s.append("</a>\n"); // .main_menu_item
					}
					
				}


				// Map
				{
					// Slot 3 works the same way for the map, gated by hasShowOnMap. When that is
					// false, an empty anchor holds the slot.
					if (DiaporamaHelper.hasShowOnMap(session)) {
						String map_target = "getMapIFoiList";
						s.append("<a class=\"main_menu_item  main_menu_item_3\"");
						{
							s.append(" href=\"");
							s.append("javascript:jsGo.go('").append(map_target).append("')");
							s.append("\"");
						}
						s.append(">\n");
						{ // .main_menu_item
							s.append("<span>");
							if (DiaporamaHelper.hasShowOnMap(session))
								s.append(Messages.get("bottomBar.map"));
							s.append("</span>\n");
						}
						s.append("</a>\n"); // .main_menu_item
					} else {
						s.append("<a class=\"main_menu_item  main_menu_item_3\">\n");
						{ // .main_menu_item
							s.append("<span></span>\n");
						}
						s.append("</a>\n"); // .main_menu_item
					}
				}
				{ // main_menu_item_4
					// The right arrow calls buildTargetUrl again rather than reusing ir.url, so
					// both forward controls depend on that method returning the same URL twice.
					String button_next_target = buildTargetUrl(poiItem);

					s.append("<a class=\"main_menu_item  main_menu_item_4\" href=\"");
					s.append("javascript:jsGo.go('" + button_next_target + "')");
					s.append("\">\n");
					{ // .main_menu_item
						s.append("<span><i class=\"icon-right-open\"></i></span>\n");
					}
					s.append("</a>\n"); // .main_menu_item
				}
				s.append("<div class=\"clear\"></div>\n");
			}
			s.append("</nav> \n"); // .main_menu

			// The fullscreen container is written hidden with an empty swiper-wrapper, and only
			// when a fullscreen slide list was decoded.
			if(hasFS) {
				s.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
				{
					s.append("<div class=\"swiper-wrapper\"></div>\n");
				}
				s.append("<div class=\"swiper-pagination\"></div>\n");
				s.append("<a class=\"swiper-loupe  icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen();\">\n");
				s.append("</a>\n");
				s.append("</div>");
			}
		}
		s.append("</div>\n"); // .wrapper
		// videoToPlay holds the relative video URL from the info, not the absolute URL built
		// earlier for the test.
		if(getVideo) {
			s.append("<script type=\"text/javascript\" language=\"JavaScript\">");
			String videoUrl = videoInfo.url;
			String videoPlayerScript = "var videoToPlay='"+ videoUrl + "';";
			s.append(videoPlayerScript);
			s.append("</script>");
		}
		if(getVideo) {

			// pv pauses any playing sound before handing the video URL to the video player.
			s.append("<script type=\"text/javascript\" language=\"JavaScript\">\n");
			s.append("\t\tfunction pv() { \n");
			s.append("\t\t\tif(jsSoundPlayer.isPlaying()) {\n");
			s.append("\t\t\t\tpauseSound();\n");
			s.append("\t\t\t}\n");
			s.append("\t\t\tvideoPlayer.playVideo(videoToPlay);\n");
			s.append("\t\t}\n");
			s.append("\t</script>");
		}
		// Autoplay schedules pv() after the info's delay, with a negative delay clamped to 0 (for
		// example -500 becomes 0). Autoplay was already switched off above when onresume or gb is
		// present.
		if(getVideo == true && videoInfo.autoPlay) {
			s.append("<script type=\"text/javascript\" language=\"JavaScript\">");
			int delay = videoInfo.delay;
			if (delay < 0)
				delay = 0;
			s.append("\nsetTimeout('pv()',").append(new Integer(delay).toString()).append(");\n");
			s.append("</script>");
		}
		s.append("<script>\n");
		// hasDiapo, diapoDelai, hasFS and hasAudio are not declared in this handler, so the head
		// scripts must define them before it runs. Audio setup and the progress bar bindings run
		// only when hasAudio is true.
		s.append("\t\t$(document).ready(function(){\n");
		s.append("\t\t\tpreventGhostClick(500);\n");
		s.append("\t\t\tif(hasDiapo) {\t\t\t\n");
		s.append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n");
		s.append("\t\t\t}\n");
		s.append("\t\t\tdisplayBottomButtonWrapperScroll('page_quiz_answer');\n");
		s.append("\t\t\tif (hasAudio)\n");
		s.append("\t\t\t{\n");
		s.append("\t\t\t\tinitPlayerAudio(audioUrl);\n");
		s.append("\t\t\t\tgetMousePosition();\n");
		s.append("\t\t\t\tbindProgressbarTap();\n");
		s.append("\t\t\t}\n");
		s.append("\t\t\tbindLateralMenuMaskTouch();\n");
		s.append("\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n");
		s.append("\t\t\tbindLateralMenuItemHover();\n");
		s.append("\t\t\tbindMainMenuHover();\n");
		s.append("\t\t\tbindLoupeHover();\n");
		s.append("\t\t\tbindButtonShareHover();\n");
		s.append("\t\t\thideQuizAnswerWordWrapper(hidehideQuizAnswerWordWrapper_timer);\n");
		s.append("\t\t});\n");
		s.append("\t</script>\n");
		s.append("</body>\n");
		s.append("</html>\n");

		// The finished markup is wrapped with the original request as a NamedItem; nothing is
		// written anywhere else.
		String content = s.toString();
		return(new NamedItem(content, request));
	}

	// CSS classes of the bottom main menu
	public final String getMainMenuClass(Session session) {
		// The same session key as createComponent decides whether main_menu_2 is added. For
		// example, a tour "t1" gives "main_menu  main_menu_1 main_menu_2 main_menu_3 main_menu_4",
		// and no tour drops main_menu_2.
		String tourId = (String)session.get(PoiKeys.searchKey);
		StringBuilder builder = new StringBuilder();
		builder.append("main_menu").append("  ");
		builder.append("main_menu_1");
		if (tourId != null) builder.append(" main_menu_2");
		builder.append(" main_menu_3 main_menu_4");
		return builder.toString();
	}

	}
