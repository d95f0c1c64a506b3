/*
 * Builds the full HTML page for one tour and returns it wrapped in a NamedItem. createComponent
 * gets its collaborators from the ObjectList template: URL builders, display settings, a duration
 * provider, the Session and a property Map. It reads the route in progress and the menu ids from
 * the session, decodes optional slideshow archives from media slots 1 and 2, and resolves audio
 * (slot 3) and video (slot 5) specs. It then appends head scripts, the article, a warning popup,
 * the lateral menu, the bottom buttons and nav, and the trailing scripts, in document order, into
 * one StringBuffer. The escape helpers prepare values for quoted JavaScript literals, HTML
 * attributes and CSS strings, and mainMenuClass shares the route-in-progress test with the page
 * body.
 */
package app.web.page;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.media.DurationProvider;
import app.core.Session;
import app.model.PageRequest;
import app.model.movie.DiaporamaArchive;
import app.core.engine.tour.item.MediaItem;
import app.core.server.item.poi.PoiItem;
import app.core.server.url.UrlBuilder;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.Component;
import app.resources.ResourceException;
import app.resources.ResourceProvider;
import app.resources.ItemFactory.Tag;
import c.a.font.DisplaySettings;
import app.text.Messages;
import app.eldenor.PageManager;
import app.poinumber.NumberStore;

/**
 * Extends DiaporamaHelper, whose static and inherited helpers supply the slideshow, audio, share,
 * stop-route and powered-by decisions used throughout createComponent.
 */
public class TourPage extends DiaporamaHelper
{

	/**
	 * Always returns the three base classes, and adds main_menu_4 only when the session's route in
	 * progress equals this tour's id. Example: session holds "t7" and poiList.getId() is "t7", so
	 * the result ends in "main_menu_3  main_menu_4" (two spaces, because both pieces carry one).
	 * createComponent emits the matching fourth nav item under the same test, so the class and the
	 * item appear together.
	 */
	public final String mainMenuClass(Session userState,
			PoiItem poiList)
	{
		// The value under searchKey is cast to String, so anything else stored there throws
		// ClassCastException; null means no route is running.
		final String routeinprogress = (String) userState
			.get(app.poi.PoiKeys.searchKey);
		// The null check short-circuits first, but poiList.getId() is still dereferenced whenever
		// a route is running, so a tour id must never be null here.
		return "main_menu  main_menu_1 main_menu_2 main_menu_3 "
		+ (routeinprogress != null && poiList.getId().equals(routeinprogress)
					? " main_menu_4"
					: "");
	}
	
	private static String escapeJs(String s)
	{
		// For null it returns the four letters null; callers wrap the result in quotes, so the
		// script sees the string 'null', not a null value.
		if (s == null) return "null";
		// The extra 16 chars of capacity only reduce regrowth when a few escapes are added; the
		// builder still grows as needed.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				default:
					if (c < 0x20 || c == '<' || c == '>' || c == '&'
						|| c == '\u2028' || c == '\u2029')
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Entity-encodes the five characters that matter inside a double- or single-quoted HTML
	 * attribute. Each character is looked at once, so an existing entity is encoded again rather
	 * than kept. Example: Tom & "J" gives Tom &amp; &quot;J&quot;. Null returns the text null.
	 */
	private static String escapeAttribute(String s)
	{
		if (s == null) return "null";
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes a value for a single-quoted CSS string such as url('...'). There is no null check,
	 * because s.length() is read at once; the only caller guards with authorUrl != null. Double
	 * quotes are left alone here because the caller runs escapeAttribute afterwards for the
	 * double-quoted style attribute.
	 */
	private static String escapeCssString(String s)
	{
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				// The trailing space ends the CSS hex escape. Example: a, newline, b becomes "a\a
				// b"; without the space, "\ab" would be read as the single code point U+00AB.
				case '\n': sb.append("\\a "); break;
				case '\r': sb.append("\\d "); break;
				case '\f': sb.append("\\c "); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Entry point. pgReq must be a PoiItem and template an ObjectList, otherwise the casts throw
	 * ClassCastException. A slideshow archive that fails to decode throws ResourceException and no
	 * page is produced. Every collaborator is looked up by class on the parent, so the first
	 * instance of each type registered there is the one used.
	 */
	@Override
	public Component createComponent(final PageRequest pgReq,
			final Tag template) throws ResourceException
	{
		final ObjectList parent = (ObjectList) template;
		final PoiItem poiList = (PoiItem) pgReq;
		final ResourceProvider rp = (ResourceProvider) parent
			.findInstance(ResourceProvider.class);
		// web, the configuration builder, is used only for static CSS and JS asset paths. manager,
		// the UrlBuilder found directly on the parent, builds the media, image and audio/video
		// URLs.
		final UrlBuilder web = rp.getConfiguration();
		final UrlBuilder manager = (UrlBuilder) parent.findInstance(UrlBuilder.class);
		final DisplaySettings ds = (DisplaySettings) parent.findInstance(DisplaySettings.class);
		final DurationProvider durationProvider = (DurationProvider) parent.findInstance(DurationProvider.class);
		// userState is dereferenced straight away and throughout, so a Session must be registered
		// on the parent.
		final Session userState = (Session) parent.findInstance(Session.class);
		final String routeinprogress = (String) userState
			.get(app.poi.PoiKeys.searchKey);
		// trackId drives the "about" menu entry and creditsId drives the "credits" entry; each
		// entry is emitted only when its id is non-null.
		final String trackId = (String) userState
			.get(app.init.AppKeys.trackKey);
		final String creditsId = (String) userState
			.get(app.init.AppKeys.zoomKey);
		final PageManager pages = (PageManager) parent.findInstance(PageManager.class);
		// With a single page, the "your tour" entry points at pages.getPages()[0] even when no
		// route is running. With several pages, and no route running, the "tours" list entry
		// appears instead.
		final boolean hasListRoute = pages.hasMultiplePages();
		// The store is dereferenced only behind routeinprogress != null checks, so it may be
		// absent when no route is running.
		final NumberStore store = (NumberStore) userState
			.get(app.attributes.AppAttributeKeys.FOI_LIST_KEY);
		final Map poiListProperties = (Map) parent
			.findInstance(Map.class);
		// Only the presence of "number" in the property Map counts. When it is present, the
		// selectRoute link gains &number=1 and the page script sets hasNumber, which opens the
		// warning popup on load.
		final boolean trackCode = poiListProperties.get("number")
			!= null;

		List<ImageItem> diaporamaImageList = null;
		// 3000 stays as the delay unless the inline slideshow has at least two images, in which
		// case the archive's pause time replaces it.
		int diaporamaDelay = 3000;
		DiaporamaArchive archive = null;
		
		// Media slot 1 holds the inline slideshow. It is decoded only when its file name is
		// exactly diaporama.swf; any other media in that slot is ignored.
		MediaItem poiSlideShow = poiList.getMedia(1);
		if (poiSlideShow != null)
		{
			if(poiSlideShow.getFileName() != null && poiSlideShow.getFileName().length() != 0 &&
					poiSlideShow.getFileName().equals("diaporama.swf"))
			{
				// findMovie supplies an archive that decode fills from the media bytes. A false
				// result aborts the whole page with a ResourceException rather than rendering
				// without the slideshow.
				archive = rp
					.findMovie(poiSlideShow.getFileName());
				if (!archive.decode(poiSlideShow.getData()))
					throw new ResourceException(
						3,
						"poi diaporama can't be decoded");
				// The images are translated through manager, so their URLs come from the same
				// builder as the other media.
				diaporamaImageList = buildTranslatedImageList(archive, manager);
		}
		}

		// A single image never cycles, so the pause time is read only when there is more than one
		// image.
		if(diaporamaImageList != null && diaporamaImageList.size() > 1)
		{
			diaporamaDelay = getPauseTime(archive);
		}
		
		boolean hasDiapo;
		// hasDiapo is true for one image or more. It gates both the header slideshow markup and
		// its script.
		if(diaporamaImageList!= null && diaporamaImageList.size()>0) hasDiapo = true;
		else hasDiapo = false;

		// Media slot 2 holds the fullscreen slideshow, with the same file-name rule and decode
		// failure as slot 1.
		MediaItem photo = poiList.getMedia(2);

		boolean hasFS;
		List<ImageItem> fullscreenDiaporamaImageList = null;
		
		if (photo != null && photo.getFileName() != null && photo.getFileName().length() != 0 && photo.getFileName().equals("diaporama.swf"))
		{
			DiaporamaArchive fullscreenArchive = rp
				.findMovie(photo.getFileName());
			if (!fullscreenArchive.decode(photo.getData()))
				throw new ResourceException(
					3,
					"poi diaporama fs can't be decoded");
			fullscreenDiaporamaImageList = buildTranslatedImageList(fullscreenArchive, manager);

			// hasFS is set from decoding success alone, so it is true even when the fullscreen
			// list comes back empty.
			hasFS = true;
		}
		else hasFS = false;
	
		
		//Get autoplay
		final String audioOnresume = (String) poiListProperties
		.get("onresume");

		boolean hasOnResume;
		if (audioOnresume != null && audioOnresume.length() != 0)hasOnResume = true;
		else	hasOnResume = false;

		// A non-empty "gb" property turns off video autoplay only; audio autoplay ignores it.
		final String gobackStr = (String) poiListProperties
		.get("gb");
	
		boolean GB;
		if (gobackStr != null && gobackStr.length() != 0)GB = true;
		else GB = false;

		//Get the audio version appropriate to this poi
		AudioSpec audioSpecification = getAudioSpec(poiList, 3, false);
	
		//Create the params to add to show on the audio player button
		String audioDuration;
		boolean hasPlaylistWithMp3 = false;

		// Audio counts only when a spec exists and manager can build its URL. The URL is built
		// again for the duration lookup. Without a DurationProvider the label shows "?".
		hasPlaylistWithMp3 = (audioSpecification!=null && manager.build(audioSpecification.url,true) != null ) ? true : false;
		if(hasPlaylistWithMp3 && durationProvider != null)
		{
			audioDuration = formatDuration(durationProvider.getDuration(manager.build(audioSpecification.url,true)));
		}
		else audioDuration = "?";

		// autoPlay is changed on the spec object before the autoplayAudio and autoplayDelay
		// variables are written from it, so this override reaches the page.
		if (hasPlaylistWithMp3 && hasOnResume)
			audioSpecification.autoPlay = false;


		//Get video spec
		AudioInfo videoSpecification = getAudioInfo(poiList, 5);

		//Create the params to add to show on the video player button
		String videoDuration;
		boolean hasPlaylistWithFlv = false;

		// Same test as for audio: a spec and a buildable URL. The duration is also "?" when there
		// is no provider.
		hasPlaylistWithFlv = (videoSpecification!=null && manager.build(videoSpecification.url,true)!= null) ? true : false;
		if(hasPlaylistWithFlv && durationProvider != null)
		{
			videoDuration = formatDuration(durationProvider.getDuration(manager.build(videoSpecification.url,true)));
		}
		else videoDuration = "?";

		// When this clears autoPlay, the setTimeout that starts the video is never emitted.
		if (hasPlaylistWithFlv && (hasOnResume||GB))
			videoSpecification.autoPlay = false;
	
		// Each TourFormatter text may be null. A null value drops its span, and a " - " separator
		// is written only between values that are both present.
		String duration = TourFormatter.getDurationText(
			poiList);
		String distance = TourFormatter.getDistanceText(
			poiList);
		String travelMode = TourFormatter.getTravelModeText(
			poiList);
		String difficulty = TourFormatter.getDifficultyText(
			poiList);
		String departure = TourFormatter.getDepartureText(
			poiList,parent);
		// The steps label depends on the session's tour context as well as the tour itself.
		String stepsNumber = TourFormatter.stepsLabelIfFlagged(poiList,
			userState.getTourContext());

		
		// The author image URL, caption and first parameter value feed the author block. That
		// block appears only with a caption, and its link only with an id.
		String authorUrl = TourFormatter.getImageUrl(poiList, rp,
				manager);
		String authorName = TourFormatter.getCaption(
			poiList);
		String authorId = TourFormatter.getFirstParamValue(
			poiList);

		final String page_title = Messages.get("tour.title");


		// Everything is appended in document order. The inline head scripts only declare variables
		// and functions, and the jQuery ready handler near the end reads them after the whole page
		// has parsed.
		StringBuffer buffer = new StringBuffer();

		buffer.append("<!doctype html>\n");
		buffer.append("<html lang=\"fr\">\n");
				buffer.append("<head>\n");
					buffer.append("<meta charset=\"UTF-8\">\n");
					buffer.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
						buffer.append("<link type=\"text/css\" href=\"");
						buffer.append(web.build("/css/briravio/reset.min.css",true));
						buffer.append("\" rel=\"stylesheet\">\n");
						buffer.append("<link type=\"text/css\" href=\"");
						buffer.append(web.build("/css/briravio/layout.min.css",true));
						buffer.append("\" rel=\"stylesheet\">\n");
						buffer.append("<link type=\"text/css\" href=\"");
						buffer.append(web.build("/css/theme/theme.min.css",true));
						buffer.append("\" rel=\"stylesheet\">\n");
					buffer.append("<script>");
					// The ready handler at the end reads hasDiapo, hasFS, hasAudio and diapoDelai,
					// which this method never declares itself, so an earlier script has to define
					// them for that handler to run.
					buffer.append(buildFlagsScript(hasDiapo,hasFS,hasPlaylistWithMp3));
					buffer.append("</script>\n");
					// The slideshow script receives the image list and the delay chosen above
					// (3000 or the archive's pause time).
					if(hasDiapo)
					{
				buffer.append("<script>");
						buffer.append(buildDiaporamaScript(diaporamaImageList, diaporamaDelay));
						
						buffer.append("</script>");
					}
					if (hasFS) { 
						buffer.append("<script>\n");
						buffer.append("\t\tvar swiperFull;\n");
						buffer.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n");
						buffer.append("\t\tvar isFullLegendeDisplayed = true;\n");
						buffer.append("\t\tvar isFullLegendeToggleClicked = false;\n");
						buffer.append("\t\tvar isFullDiaporamaBeingDisplayed = false;\n");
						buffer.append("\t\tvar buttonLegendeText = \"L\u00e9gende\";\n");
						buffer.append("\t</script>");
					}
					if(hasFS)
					{
						buffer.append("<script>");
						
						buffer.append(buildFullscreenScript(fullscreenDiaporamaImageList));
						buffer.append("</script>");
					}
				buffer.append("<script>\n");
					buffer.append("\t\tvar lateral_menu_is_open = false;\n");
			 		buffer.append("\t</script>\n");
					buffer.append("<script>");
					// Any value other than fontSize_M or fontSize_L falls through to the XL size,
					// and the argument is returned unchanged.
					buffer.append("function setBodyFontSize(fontSize)\t{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); } return fontSize; }");
					buffer.append("</script>\n");
						buffer.append("<script>");
						buffer.append(buildFlagsScript(hasDiapo,hasFS,hasPlaylistWithMp3));
						buffer.append("</script>\n");
						if(hasPlaylistWithMp3){
							buffer.append("<script>");
							
							// The URL is placed between single quotes after escapeJs. When
							// autoPlay is false, the delay is written as 0. Example: autoPlay true
							// with delay 2000 gives var autoplayDelay = 2000;.
							buffer.append("var "+"audioUrl"+"='"+escapeJs(audioSpecification.url)+"'"+";");
							buffer.append("var "+"autoplayAudio"+" = "+ (audioSpecification.autoPlay?"true":"false")+";");
							buffer.append("var "+"autoplayDelay"+" = "+ (audioSpecification.autoPlay?audioSpecification.delay:"0")+";");
							buffer.append("</script>");
						}
						// pauseSound reads the global audioUrl, which is emitted under the same
						// hasPlaylistWithMp3 condition just above.
						if(hasPlaylistWithMp3)
						{
							buffer.append("<script>\n");
								buffer.append("\t\tvar player_audio_progressbar_is_touched = false;\n");
								buffer.append("\t\tvar isPlayingAudioInterval;\n");
								buffer.append("\t\tfunction initSound(audioUrl) {\n");
								  buffer.append("\t\t\tjsSoundPlayer.playNcSoundWithoutMC(audioUrl, false);\n");
								buffer.append("\t\t}\n");
								buffer.append("\t\tfunction playSound() {\n");
								    buffer.append("\t\t\tjsSoundPlayer.play();\n");
								buffer.append("\t\t}\n");
								buffer.append("\t\tfunction pauseSound() {\n");
								   buffer.append("\t\t\tjsSoundPlayer.pauseNcSoundWithoutMC(audioUrl);\n");
								buffer.append("\t\t}\n");
						  	buffer.append("\t</script>");
						}
						// The library files load after the inline head scripts. Those scripts only
						// declare things, and nothing calls into the libraries until the ready
						// handler runs.
						buffer.append("<script type=\"text/javascript\" src=\"");
						buffer.append(web.build("/js/briravio/jquery.min.js",true));
						buffer.append("\"></script>\n");
						buffer.append("<script type=\"text/javascript\" src=\"");
						buffer.append(web.build("/js/briravio/jquery.nicescroll.min.js",true));
						buffer.append("\"></script>\n");
						buffer.append("<script type=\"text/javascript\" src=\"");
						buffer.append(web.build("/js/briravio/quo.min.js",true));
						buffer.append("\"></script>\n");
						buffer.append("<script type=\"text/javascript\" src=\"");
						buffer.append(web.build("/js/briravio/idangerous.swiper.min.js",true));
						buffer.append("\"></script>\n");
						buffer.append("<script type=\"text/javascript\" src=\"");
						buffer.append(web.build("/js/briravio/briravio.min.js",true));
						buffer.append("\"></script>\n");
				buffer.append("</head>\n");
				buffer.append("<body class=\"");
				// Without display settings the body falls back to fontSize_M. pageParcours is
				// always added.
				buffer.append((ds != null ? ds.getBodyClass() : "fontSize_M") + " pageParcours");
				buffer.append("\">\n");
					buffer.append("<div class=\"wrapper\">\n");
						buffer.append("<div class=\"main_content\">\n");
							buffer.append("<div class=\"body_background_wrapper\">\n");
								buffer.append("<div class=\"body_background\">\n");
								buffer.append("</div>\n");
							buffer.append("</div>\n");
							buffer.append("<div class=\"header_title\">");
								buffer.append(page_title);
								buffer.append( "</div>\n");
							buffer.append("<article>\n");
								buffer.append("<div class=\"");
								// parcours_en_cours marks the block when the tour shown is the one
								// currently running.
								buffer.append("parcours" + 
										((routeinprogress != null && routeinprogress.equals(poiList.getId())) ? " parcours_en_cours" : ""));
								buffer.append("\">\n");
									buffer.append("<div class=\"liste_parcours_title\">");
									buffer.append(poiList.getTitle());
										buffer.append("</div>\n");
										
									// getDescription is computed twice, once for the null test and
									// once for output.
									if(TourFormatter.getDescription(poiList, userState.getTourContext()) != null)
									{
										buffer.append("<div class=\"liste_parcours_subtitle\">");
										buffer.append(TourFormatter.getDescription(poiList, userState.getTourContext()));
										buffer.append("</div>");
									}

									buffer.append("<div class=\"liste_parcours_info\">\n");
										buffer.append("<div class=\"liste_parcours_img_wrapper\">\n");
										
										if(hasDiapo){
	
											buffer.append("<div class=\"header_wrapper\">\n");
											buffer.append("<div class=\"swiper-container\" style=\"");		
											// The padding-bottom percentage from getRatioPercent
											// sizes the slideshow container before its images
											// load.
											buffer.append("padding-bottom: "+getRatioPercent(diaporamaImageList)+"%;");
											buffer.append("\">\n");
											
											buffer.append("<div class=\"swiper-wrapper\">\n");
											ImageItem image;

											// One slide per image. The legend block is written
											// only for non-empty legend text, and the image name
											// is attribute-escaped for src.
											for(Iterator<ImageItem> it = diaporamaImageList.listIterator(); it.hasNext();)
											{
												image = it.next();
												
												buffer.append("<div class=\"swiper-slide\">\n");
												
												if( null != image.legendText && image.legendText.length() != 0 )
												{
													buffer.append("<div class=\"swiper-legende\">\n");
														buffer.append("<div class=\"swiper-legende-text\">");
														buffer.append(image.legendText);
														buffer.append("</div>\n");
													buffer.append("</div>");
												}
												buffer.append("<img src=\"");
												buffer.append(escapeAttribute(image.imageName));
												buffer.append("\">");
											buffer.append("</div>\n");
											}
										buffer.append("</div>\n");
											// The "current tour" overlay appears only when this
											// tour is running, and clicking it opens the
											// fullscreen slideshow.
											if(routeinprogress != null && routeinprogress.equals(poiList.getId()))
											{
											buffer.append("<div class=\"liste_parcours_img_parcours_en_cours\" onclick=\"openDiaporamaFullscreen()\">\n");
												buffer.append("<span>");
												buffer.append(Messages.get("tour.current"));
												buffer.append("</span>\n");
											buffer.append("</div>");
											}
										buffer.append("</div> \n");
											// The zoom link opens the fullscreen slideshow, whose
											// container is emitted further down only when hasFS.
											buffer.append("<a class=\"swiper-loupe  icon-zoom-in\" href=\"javascript:openDiaporamaFullscreen();\">\n");
											buffer.append("</a>\n");
											buffer.append("<div class=\"swiper-pagination\">\n");
											buffer.append("<div class=\"clear\"></div>\n");
											buffer.append("</div>\n");
										buffer.append("</div>");
										}
											buffer.append("<div class=\"clear\"></div>\n");
									buffer.append("</div>\n");
											buffer.append("<div class=\"liste_parcours_detail\">\n");
												buffer.append("<div class=\"liste_parcours_detail_ligne\">\n");
												// Example: duration "2 h", distance null and steps
												// "5" give <span>2 h</span> - <span>5</span>,
												// because the second separator needs one of duration
												// or distance together with steps.
												if (duration != null)
												{
													buffer.append("<span class=\"liste_parcours_duree\">");
													buffer.append(duration);
													buffer.append("</span>");
												}
													if (duration != null && distance != null)
													{
														buffer.append(" - ");
													}
													if (distance != null)
													{
													buffer.append("<span class=\"liste_parcours_distance\">");
													buffer.append(distance);
													buffer.append("</span>");
												}
												if ((duration != null || distance != null) && stepsNumber != null)
												{
													buffer.append(" - ");
												}
												if (stepsNumber != null)
												{
													buffer.append("<span class=\"liste_parcours_nombre_etapes\">");
													buffer.append(stepsNumber);
													buffer.append("</span>");
												}
												buffer.append("</div>\n");
												// The second detail line is written only when the
												// travel mode or the difficulty exists, so no empty
												// line is left.
												if (travelMode != null || difficulty != null)
												{
												buffer.append("<div class=\"liste_parcours_detail_ligne\">\n");
													if (travelMode != null)
													{
														buffer.append("<span class=\"liste_parcours_mode\">");
														buffer.append(travelMode);
														buffer.append("</span>");
													}
													if (travelMode != null
														&& difficulty != null)
													{
														buffer.append(" - ");
													}
													if (difficulty != null)
													{
														buffer.append("<span class=\"liste_parcours_difficulte\">");
														buffer.append(difficulty);
														buffer.append("</span>");
													}
												buffer.append("</div>");
												}
												if (departure != null)
												{
												buffer.append("<div class=\"liste_parcours_detail_ligne\">\n");
													buffer.append("<span class=\"liste_parcours_depart\">");
													buffer.append(departure);
													buffer.append("</span>");
												buffer.append("</div>");
												}
											buffer.append("</div>\n");
										buffer.append("</div>\n");
									buffer.append("</div>\n"); 
									// The author block needs a caption. Without an id, the anchor
									// has no href.
									if (authorName != null)
									{
										
										buffer.append("<a class=\"parcours_auteur_wrapper\"");
										
										 if (authorId != null) 
										 {
										buffer.append(" href=\"");
										
										// The author id is concatenated into the getInfoFoi call
										// without any escaping.
										buffer.append("javascript:jsGo.go('getInfoFoi?id="+authorId+"')");
										buffer.append("\"");
										 }
										 buffer.append(">\n");
										buffer.append("<div class=\"parcours_auteur_img_wrapper\">\n");
											buffer.append("<div class=\"parcours_auteur_img\"");
											if (authorUrl != null)
											{
											buffer.append(" style=\"");
											// CSS escaping runs first, for the single-quoted url()
											// string, and HTML escaping second, for the
											// double-quoted style attribute. Example: O'x becomes
											// O\'x, then O\&#39;x. The browser decodes the entity
											// back to O\'x, and CSS then reads O'x.
											buffer.append("background-image: url('"+escapeAttribute(escapeCssString(authorUrl))+"')");
											buffer.append("\"");
											}
											buffer.append(">\n");
											buffer.append("</div>\n");
										buffer.append("</div>\n");
										buffer.append("<div class=\"parcours_auteur_nom\">");
										buffer.append(authorName);
										buffer.append("</div>\n");
										buffer.append("</a>");
									}
									if(hasPlaylistWithMp3)
									{
											buffer.append("<div class=\"player_audio_wrapper  player_audio_wrapper_show_text\">\n");
												buffer.append("<a class=\"player_audio_button  player_audio_button_play\" href=\"javascript:playPausePlayerAudio();\">\n");
												buffer.append("</a>\n");
											buffer.append("<div class=\"player_audio_progress_wrapper\">\n");
												buffer.append("<div class=\"player_audio_progress\">\n");
													buffer.append("<a class=\"player_audio_progress_text\" href=\"javascript:playPausePlayerAudio();\">");
													 
													// An empty or null spec label falls back to the
													// poi.audio message. The duration suffix is dropped
													// only when the duration string is null.
													buffer.append((audioSpecification.label != null && audioSpecification.label.length() != 0)
													? audioSpecification.label
													: Messages.get("poi.audio"));
													buffer.append((audioDuration == null ? ""
										                    : " (" + audioDuration + ")"));
													buffer.append("</a>\n");
													buffer.append("<div class=\"player_audio_progressbar_wrapper\">\n");
														buffer.append("<input type=\"range\" class=\"player_audio_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">\n");
														buffer.append("<div class=\"player_audio_progressbar_total\">\n");
															buffer.append("<div class=\"player_audio_progressbar_current\">\n");
															buffer.append("</div>\n");
														buffer.append("</div>\n");
													buffer.append("</div>\n");
												buffer.append("</div>\n");
											buffer.append("</div>\n");
											buffer.append("<div class=\"clear\">\n");
											buffer.append("</div>\n");
										buffer.append("</div>");
										
										
									}
											// The video link calls pv(), defined by a script
											// further down. That works because the href runs only
											// on click, after the page has parsed.
											if(hasPlaylistWithFlv)
											{
												buffer.append("<a class=\"player_video_wrapper\" href=\"");
												buffer.append("javascript:pv()");
												buffer.append("\">\n");
													buffer.append("<div class=\"player_video_button  player_video_button_play\">\n");
													buffer.append("</div>\n");
												buffer.append("<div class=\"player_video_progress_wrapper\">\n");
													buffer.append("<div class=\"player_video_progress\">\n");
														buffer.append("<div class=\"player_video_progress_text\">");
														 
														buffer.append((videoSpecification.label != null && videoSpecification.label.length() != 0)
															? videoSpecification.label
															: Messages.get("poi.video"));
														buffer.append((videoDuration == null ? ""
														       : " (" + videoDuration + ")"));
														buffer.append("</div>\n");
													buffer.append("</div>\n");
												buffer.append("</div>\n");
												buffer.append("<div class=\"clear\">\n");
												buffer.append("</div>\n");
												buffer.append("</a>");
											}  
									// The tour description is appended as it is, so any markup in
									// it is rendered.
									if (poiList.getDescription() != null) 
									{
										buffer.append("<div class=\"description\">");
										buffer.append(poiList.getDescription());
										buffer.append("</div>");
									}
										buffer.append("</article>\n");
										buffer.append("</div> \n");
				// The warning popup starts hidden. The start button shows it, and the ready
				// handler also shows it when hasNumber is true.
				buffer.append("<div class=\"popup_bg  hidden\">\n");
				buffer.append("</div>\n");
				buffer.append("<div class=\"popup_wrapper  hidden\">\n");
					buffer.append("<div class=\"popup_scroller_wrapper\">\n");
						buffer.append("<div class=\"popup_scroller\">\n");
							buffer.append("<div class=\"popup_warning_img\">\n");
							buffer.append("</div>\n");
						buffer.append("<h2>");
						buffer.append(Messages.get("tour.popupTitle"));
						buffer.append("</h2>\n");
						buffer.append("<p>");
						buffer.append(Messages.get("tour.popupMessage"));
						buffer.append("</p>\n");
					buffer.append("</div>\n");
					buffer.append("</div>\n");
					buffer.append("<div class=\"button_line  button_line_2  popup_button\">\n");
						buffer.append("<div class=\"button_wrapper\">\n");
							buffer.append("<a class=\"button  button_text_only\" href=\"javascript:hidePopupWarning();\">\n");
							buffer.append(						"<div class=\"button_text\">");
							buffer.append(Messages.get("tour.popupCancel"));
							buffer.append(						"</div>\n");
							buffer.append(						"</a>\n");
							buffer.append(					"</div>\n");
							buffer.append(					"<div class=\"button_wrapper\">\n");
							buffer.append(						"<a class=\"button  button_text_only\" href=\"");
							// Example: id t7 with the "number" property present gives
							// selectRoute?id=t7&number=1; without that property, only the id is
							// sent.
							buffer.append("javascript:jsGo.go('selectRoute?id="+poiList.getId()+(trackCode?"&number=1":"")+"')");
							buffer.append(						"\">\n");
							buffer.append(						"<div class=\"button_text\">");
							buffer.append(Messages.get("tour.popupOk"));
							buffer.append(						"</div>\n");
							buffer.append(						"</a>\n");
							buffer.append(					"</div>\n");
							buffer.append(					"<div class=\"clear\"></div>\n");
							buffer.append(				"</div>\n");
							buffer.append(			"</div>\n");
				// The lateral menu entries below depend on whether a route is running, on the page
				// count, and on the optional ids read from the session.
				buffer.append("<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"javascript:displayLateralMenu();\">\n");
				buffer.append("</a>\n");
				buffer.append("<nav class=\"lateral_menu\">\n");
					buffer.append("<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">");
					buffer.append(Messages.get("menu.title"));
					buffer.append("</a>\n");
					buffer.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
						buffer.append("<div class=\"lateral_menu_content_wrapper\">\n");
						buffer.append("<a class=\"lateral_menu_item\" href=\"");
						buffer.append("javascript:jsGo.go('getWelcomePage')");
						buffer.append("\">\n");
								buffer.append("<div class=\"lateral_menu_item_img\">\n");
									buffer.append("<span class=\"icon-home\"></span>\n");
								buffer.append("</div>\n");
								buffer.append("<div class=\"lateral_menu_item_text\">");
								buffer.append(Messages.get("menu.home"));
								buffer.append("</div>\n");
							buffer.append("</a>\n");
							buffer.append("<div class=\"lateral_menu_double_border\">\n");
							buffer.append("</div>\n");

							// Link to the route in progress, or to the only route
							if( routeinprogress!= null || !hasListRoute)
							{	
							// When no route is running and there is one page, pages.getPages()
							// must be non-empty here, since element 0 is read.
							buffer.append("<a class=\"lateral_menu_item\" href=\"");
							buffer.append("javascript:jsGo.go('getInfoFoi?id="
									+ ((routeinprogress!=null)?routeinprogress:pages.getPages()[0]) + "')");
							buffer.append("\">\n");
									buffer.append("<div class=\"lateral_menu_item_img\">\n");
										buffer.append("<span class=\"icon-location\"></span>\n");
									buffer.append("</div>\n");
									buffer.append("<div class=\"lateral_menu_item_text\">");
									buffer.append(Messages.get("menu.yourTour"));
									buffer.append("</div>\n");
								buffer.append("</a>");}
								if(routeinprogress != null)
								{
								buffer.append("<div class=\"lateral_menu_simple_border\">\n");
								buffer.append("</div>");
						}
						if(routeinprogress != null)
						{
							buffer.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
							buffer.append("javascript:jsGo.go('getRoutePOIs')");
							buffer.append("\">\n");
								buffer.append("<div class=\"lateral_menu_item_img\">\n");
									buffer.append("<span class=\"icon-th-list\"></span>\n");
								buffer.append("</div>\n");
								buffer.append("<div class=\"lateral_menu_item_text\">");
								buffer.append(Messages.get("menu.steps"));
								buffer.append("</div>\n");
							buffer.append("</a>");
						}
						// A single border comes before the group of code, credits and stop
						// entries, and only when at least one of them will follow.
						if(routeinprogress !=null && (store.hasKeysWithPrefix(routeinprogress)
							|| creditsId!= null || DiaporamaHelper.hasStopRouteButton(userState))){					
						buffer.append("<div class=\"lateral_menu_simple_border\">\n");
						buffer.append("</div>");
						}
						// The enter-code entry needs the running route to have keys with its
						// prefix in the number store.
						if( routeinprogress !=null && store.hasKeysWithPrefix(routeinprogress)){
						buffer.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
						buffer.append("javascript:jsGo.go('getPoiNumber')");
						buffer.append("\">\n");
								buffer.append("<div class=\"lateral_menu_item_img\">\n");
									buffer.append("<span class=\"icon-input-text\"></span>\n");
								buffer.append("</div>\n");
								buffer.append("<div class=\"lateral_menu_item_text\">");
								buffer.append(Messages.get("menu.enterCode"));
								buffer.append("</div>\n");
							buffer.append("</a>");
						}
						if( routeinprogress !=null && store.hasKeysWithPrefix(routeinprogress))
						{
						buffer.append("<div class=\"lateral_menu_simple_border\">\n");
						buffer.append("</div>");
						}
							// The credits entry depends only on creditsId, not on whether a route
							// is running.
							if(creditsId != null)
								{
									buffer.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
									buffer.append("javascript:jsGo.go('getInfoFoi?id="
										+ creditsId + "')");
										buffer.append("\">\n");
										buffer.append("<div class=\"lateral_menu_item_img\">\n");
											buffer.append("<span class=\"icon-info\"></span>\n");
										buffer.append("</div>\n");
										buffer.append("<div class=\"lateral_menu_item_text\">");
										buffer.append(Messages.get("menu.credits"));
											buffer.append("</div>\n");
									buffer.append("</a>");
								}
								if( routeinprogress !=null && DiaporamaHelper.hasStopRouteButton(userState))
						{
						buffer.append("<div class=\"lateral_menu_simple_border\">\n");
						buffer.append("</div>");
						}
								// The stop entry needs a running route and the hasStopRouteButton
								// setting, and it passes the running route's id, not this tour's
								// id.
								if(routeinprogress != null && DiaporamaHelper.hasStopRouteButton(userState))
		{
							buffer.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
							buffer.append("javascript:jsGo.go('getAlertStopTour?tourId="+routeinprogress+"')");
							buffer.append("\">\n");
								buffer.append("<div class=\"lateral_menu_item_img\">\n");
									buffer.append("<span class=\"icon-logout\"></span>\n");
								buffer.append("</div>\n");
								buffer.append("<div class=\"lateral_menu_item_text\">");
								buffer.append(Messages.get("menu.stopTour"));
								buffer.append("</div>\n");
							buffer.append("</a>");
}
						buffer.append("<div class=\"lateral_menu_double_border\">\n");
						buffer.append("</div>\n");
							buffer.append("<a class=\"lateral_menu_item\" href=\"");
							buffer.append("javascript:jsGo.go('getMapIFoiList')");
							buffer.append("\">\n");
									buffer.append("<div class=\"lateral_menu_item_img\">\n");
										buffer.append("<span class=\"icon-map\"></span>\n");
									buffer.append("</div>\n");
									buffer.append("<div class=\"lateral_menu_item_text\">");
									buffer.append(Messages.get("menu.map"));
									buffer.append("</div>\n");
							buffer.append("</a>\n");
							buffer.append("<div class=\"lateral_menu_double_border\">\n");
							buffer.append("</div>\n");
							// The tours list entry and its border appear only with several pages
							// and no route in progress.
							if(hasListRoute && routeinprogress == null)
							{
							buffer.append("<a class=\"lateral_menu_item\" href=\"");
							buffer.append("javascript:jsGo.go('getRoutes')");
							buffer.append("\">\n");
									buffer.append("<div class=\"lateral_menu_item_img\">\n");
										buffer.append("<span class=\"icon-list-current\"></span>\n");
									buffer.append("</div>\n");
									buffer.append("<div class=\"lateral_menu_item_text\">");
									buffer.append(Messages.get("menu.theTours"));
									buffer.append("</div>\n");
								buffer.append("</a>");
							}
							if(hasListRoute && routeinprogress == null)
							{
							buffer.append("<div class=\"lateral_menu_double_border\">\n");
							buffer.append("</div>");
							}
							// The about entry links to the trackId page when the session holds
							// one.
							if(trackId != null)
							{
							buffer.append("<a class=\"lateral_menu_item\" href=\"");
							buffer.append("javascript:jsGo.go('getInfoFoi?id="
									+ trackId + "')");
								buffer.append("\">\n");
									buffer.append("<div class=\"lateral_menu_item_img\">\n");
										buffer.append("<span class=\"icon-copyright\"></span>\n");
									buffer.append("</div>\n");
									buffer.append("<div class=\"lateral_menu_item_text\">");
									buffer.append(Messages.get("menu.about"));
									buffer.append("</div>\n");
							buffer.append("</a>");
							}
							//bouton share
							buffer.append("<div class=\"lateral_menu_double_border\">\n");
							buffer.append("</div>\n");
							// The share entry and its border both depend on hasShare, which is
							// checked twice.
							if(DiaporamaHelper.hasShare(userState))
							{
							buffer.append("<a class=\"lateral_menu_item\" href=\"");
	
							buffer.append("javascript:shareDialog.show()");
							buffer.append("\">\n");
										buffer.append("<div class=\"lateral_menu_item_img\">\n");
											buffer.append("<span class=\"icon-share-android\"></span>\n");
											buffer.append("</div>\n");
									buffer.append("<div class=\"lateral_menu_item_text\">");
											buffer.append(Messages.get("menu.share"));
										buffer.append("</div>\n");
									buffer.append("</a>");
							}
								
							if(DiaporamaHelper.hasShare(userState))
							{
							buffer.append("<div class=\"lateral_menu_double_border\">\n");
							buffer.append("</div>");
							}
							
							buffer.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
								buffer.append("<div class=\"lateral_menu_item_img\">\n");
									buffer.append("<span class=\"icon-fontsize\"></span>\n");
								buffer.append("</div>\n");
								buffer.append("<div class=\"lateral_menu_item_text\">\n");
									buffer.append("<a class=\"");
									// Each size link is marked active when it matches the current
									// FontSize. Without display settings, none is marked.
									buffer.append("lateral_menu_item_text_zoomM " +
													(ds != null && ds.getFontSize() == DisplaySettings.FontSize.M ?
													 	" active" : ""));
									buffer.append("\" href=\"javascript:setCurrentBodyFontSize('M');\">\n");
										buffer.append("\t\t\t\t\t\t\tA\n");
										buffer.append("\t\t\t\t\t\t\t</a>\n");
										buffer.append("<a class=\"");
										buffer.append("lateral_menu_item_text_zoomL "
												+ (ds != null && ds.getFontSize() == DisplaySettings.FontSize.L ?
												" active" : ""));
										buffer.append("\" href=\"javascript:setCurrentBodyFontSize('L');\">\n");
										buffer.append("\t\t\t\t\t\t\tA\n");
										buffer.append("\t\t\t\t\t\t\t</a>\n");
										buffer.append("<a class=\"");
										buffer.append("lateral_menu_item_text_zoomXL "
											+ (ds != null && ds.getFontSize() == DisplaySettings.FontSize.XL ?
											" active" : ""));
										buffer.append("\" href=\"javascript:setCurrentBodyFontSize('XL');\">\n");
										buffer.append("\t\t\t\t\t\t\tA\n");
										buffer.append("\t\t\t\t\t\t\t</a>\n");
									buffer.append("<div class=\"clear\"></div>\n");
								buffer.append("</div>\n");
							buffer.append("</div>\n");
							buffer.append("<div class=\"lateral_menu_double_border\">\n");
							buffer.append("</div>\n");
							buffer.append("<a class=\"lateral_menu_item\" href=\"");
						buffer.append("javascript:app.displayExitDialog()");
							buffer.append("\">\n");
									buffer.append("<div class=\"lateral_menu_item_img\">\n");
										buffer.append("<span class=\"icon-power\"></span>\n");
									buffer.append("</div>\n");
									buffer.append("<div class=\"lateral_menu_item_text\">");
					buffer.append(Messages.get("menu.quit"));
							buffer.append("</div>\n");
							buffer.append("</a>\n");
							buffer.append("<div class=\"lateral_menu_briravio\">\n");
							buffer.append(Messages.get("menu.poweredByBriravio"));
						buffer.append("\n");
				buffer.append("<a class=\"logo_briravio\"");
				// The powered-by logo gets an href only when getPoweredByUrl returns a value; it
				// is called twice.
				if (DiaporamaHelper.getPoweredByUrl(userState) != null) {
					buffer.append(" href=\"");
					buffer.append(DiaporamaHelper.getPoweredByUrl(userState));
					buffer.append("\"");
				}
				buffer.append(">\n");

				buffer.append("</a>\n");
				buffer.append("<br>\n");

				buffer.append(Messages.get("menu.poweredByBriravio2"));
				buffer.append("\n");
				buffer.append("</div>\n");
											buffer.append("</div>\n");
										buffer.append("</div>\n");
									buffer.append("</nav>\n");
								buffer.append("<div class=\"lateral_menu_mask  display_none\">\n");
							buffer.append("</div>\n");
							buffer.append("<div class=\"button_bottom_parcours_wrapper\">\n");
								// The start button shows for any tour that is not the running one,
								// including when no route is running, and it only opens the
								// warning popup.
								if(routeinprogress == null || 
									!routeinprogress.equals(poiList.getId()))
								{
								buffer.append("<div class=\"button_line  button_line_2  button_line_2_right_only\">\n");
									buffer.append("<div class=\"button_wrapper\">\n");
										buffer.append("<a class=\"button  button_text_only\" href=\"");
										buffer.append("javascript:displayPopupWarning();\">\n");
										buffer.append("<div class=\"button_text\">");
										buffer.append(Messages.get("tour.start"));
										buffer.append("</div>\n");
										buffer.append("</a>\n");
										buffer.append("</div>\n");
								buffer.append("<div class=\"clear\"></div>\n");
								buffer.append("</div>");
								}
										// The stop button replaces the start button only when this
										// exact tour is running and stopping is allowed.
										if( routeinprogress != null
											&& routeinprogress.equals(poiList.getId())
										&& DiaporamaHelper.hasStopRouteButton(userState))
								{
								buffer.append(			"<div class=\"button_line  button_line_2  button_line_2_left_only\">\n");
								buffer.append(				"<div class=\"button_wrapper\">\n");
							buffer.append(					"<a class=\"button  button_text_only\" href=\"");
							buffer.append("javascript:jsGo.go('getAlertStopTour?tourId="
								+ poiList.getId() + "')");
							buffer.append(					"\">\n");
							buffer.append(						"<div class=\"button_text\">");
							buffer.append(Messages.get("tour.stop"));
							buffer.append(						"</div>\n");
							buffer.append(					"</a>\n");
							buffer.append(				"</div>\n");
							buffer.append(	"<div class=\"clear\"></div>\n");
					buffer.append("</div>");
								}
						buffer.append("</div>\n");
								buffer.append("<nav class=\"");
											buffer.append(mainMenuClass(userState,
											 poiList));
								buffer.append("\">\n");
									buffer.append("<a class=\"main_menu_item  main_menu_item_1\" href=\"");
									buffer.append("javascript:jsGo.go('goBack')");
									buffer.append("\">\n");
									buffer.append("<span><i class=\"icon-left-open\"></i></span>\n");
									buffer.append("</a>\n");
									buffer.append("<a class=\"main_menu_item  main_menu_item_2\" href=\"");
									
									// Example: when this tour t7 is running the link is
									// getRoutePOIs with no id. Otherwise it is getRoutePOIs?id=t7.
									buffer.append("javascript:jsGo.go('getRoutePOIs"+((routeinprogress != null && poiList.getId().equals(routeinprogress))?"":"?id="
										+ poiList.getId()) + "')"); buffer.append("\">\n");
									buffer.append("<span>");
									// The steps label appears only while some route is running and
									// hasShowSteps allows it; otherwise the span is empty.
									buffer.append(routeinprogress == null ? "" : hasShowSteps(userState)?Messages.get("bottomBar.steps"):"");
									buffer.append("</span>\n");
									buffer.append("</a>\n");
									buffer.append("<a class=\"main_menu_item  main_menu_item_3\" href=\"");
									buffer.append("javascript:jsGo.go('getMapForThisTour?tourId="
										+ poiList.getId() + "')");
									buffer.append("\">\n");
									buffer.append("<span>");
									buffer.append(DiaporamaHelper.hasShowOnMap(userState)?Messages.get("bottomBar.map"):"");
									buffer.append("</span>\n");
									buffer.append("</a>\n");
								// This fourth item goes with the main_menu_4 class that
								// mainMenuClass adds under the same condition.
								if(routeinprogress != null && routeinprogress.equals(poiList.getId()))
								{
								buffer.append("<a class=\"main_menu_item  main_menu_item_4\" href=\"");
								buffer.append("javascript:jsGo.go('getCurrentPoi')");
								buffer.append("\">\n");
								buffer.append("<span><i class=\"icon-right-open\"></i></span>\n");
								buffer.append("</a>");
								}
								buffer.append("<div class=\"clear\"></div>\n");
							buffer.append("</nav> \n");
							// The fullscreen container starts hidden and has an empty
							// swiper-wrapper, for the fullscreen script to fill.
							if(hasFS){
								buffer.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
				buffer.append("<div class=\"swiper-wrapper\"></div>\n");
				buffer.append("<div class=\"swiper-pagination\"></div>\n");
				buffer.append("<a class=\"swiper-loupe  icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen();\">\n");
				buffer.append("</a>\n");
				buffer.append("</div>");
							}
				buffer.append("</div>\n");
							if(hasPlaylistWithFlv)
							{
								buffer.append("<script type=\"text/javascript\" language=\"JavaScript\">");
								// videoToPlay is written only with hasPlaylistWithFlv, the same
								// condition that defines pv(), which reads it.
								buffer.append("var "+"videoToPlay"+"='"+escapeJs(videoSpecification.url)+"'"+";");
								buffer.append("</script>");
							}
							if(hasPlaylistWithFlv)
							{
								buffer.append("<script type=\"text/javascript\" language=\"JavaScript\">\n");
								buffer.append("\t\tfunction pv() { \n");
								// pv pauses running audio before starting the video, so the two
								// never play together.
								buffer.append("\t\t\tif(jsSoundPlayer.isPlaying()) {\n");
									buffer.append("\t\t\t\tpauseSound();\n");
								buffer.append("\t\t\t}\n");
								buffer.append("\t\t\tvideoPlayer.playVideo(videoToPlay);\n");
								buffer.append("\t\t}\n");
								buffer.append("\t</script>");
							}
							if(hasPlaylistWithFlv && videoSpecification.autoPlay)
							{
								buffer.append("<script type=\"text/javascript\" language=\"JavaScript\">");
								int delayVideo = videoSpecification.delay;
								// A negative delay is clamped to zero. Example: delay -1 gives
								// setTimeout('pv()',0), and delay 1500 gives
								// setTimeout('pv()',1500).
								buffer.append("\n"+"setTimeout('pv()',"+(new Integer(((delayVideo>=0)?delayVideo:0)).toString())+");\n");
								buffer.append("</script>");
							}
				buffer.append("<script>")			;
				// hasNumber mirrors trackCode and is read by the ready handler below.
				buffer.append("var "+"hasNumber"+" = "+ (trackCode?"true":"false")+";");
				buffer.append("</script>\n");
				buffer.append("<script>\n");
					// This runs after the document is parsed and the libraries have loaded, so
					// every global from the head scripts and from the video scripts above is
					// available by then.
					buffer.append("\t\t$(document).ready(function(){\n");
						buffer.append("\t\t\tpreventGhostClick(500);\n");
						buffer.append("\t\t\tsetPopupScrollerWrapperHeight();\n");
						buffer.append("\t\t\tif(hasDiapo) {\t\t\t\n");
							buffer.append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n");
						buffer.append("\t\t\t}\n");
						buffer.append("\t\t\tif (hasAudio)\n");
							buffer.append("\t\t\t{\n");
							  buffer.append("\t\t\t\tinitPlayerAudio(audioUrl);\n");
							  buffer.append("\t\t\t\tgetMousePosition();\n");
							  buffer.append("\t\t\t\tbindProgressbarTap();\n");
						buffer.append("\t\t\t}\n");
					buffer.append("\t\t\tbindLateralMenuMaskTouch();\n");
					buffer.append("\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n");
					buffer.append("\t\t\tbindLateralMenuItemHover();\n");
					buffer.append("\t\t\tbindMainMenuHover();\n");
				buffer.append("\t\t\tbindListeParcoursHover();\n");

				buffer.append("\t\t\tbindButtonHover();\n");
				buffer.append("\t\t\tbindParcoursAuteurWrapperHover();\n");

				// With the "number" property present, the start-route warning popup opens as soon
				// as the page is ready.
				buffer.append("\t\t\tif(hasNumber)\n");
				buffer.append("\t\t\t\tdisplayPopupWarning();\n");
				buffer.append("\t\t});\n");
				buffer.append("\t</script>\n");
				buffer.append("</body>\n");
				buffer.append("</html>\n");
		

		// The NamedItem pairs the HTML text with the original request.
		NamedItem current = new NamedItem(buffer.toString(), pgReq);

		return current;
	}
}
