/*
 * Builds one complete HTML document for a point-of-interest page as a string. createComponent
 * pulls its collaborators from the tag's object list: resource provider, URL builders, display
 * settings, session, page manager, duration provider, attribute map and map layers. It derives
 * slideshow, audio, video and navigation data from the item and the request attributes, then
 * appends head, inline scripts, body, article, bottom buttons, lateral menu, main menu and closing
 * scripts into one StringBuffer in document order. buildMainMenuClass is called during that pass
 * so the main menu's CSS classes follow the same conditions as its links.
 */
package app.web.page;

import app.attributes.AppAttributeKeys;
import app.init.AppKeys;
import app.poinumber.NumberStore;
import app.eldenor.PageManager;
import app.core.Session;
import app.model.PageRequest;
import app.model.movie.DiaporamaArchive;
import app.core.server.item.layer.MapLayers;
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
import app.tracking.Tracker;
import app.media.DurationProvider;
import app.poi.PoiKeys;
import app.text.Messages;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Renders POI pages by combining inherited helpers such as getTextValue, getAudioSpec,
 * createInfoRequest, isAvailable, hasShowSteps, hasShowOnMap and hasShare with literal markup. No
 * state is kept between calls; every value lives in locals of createComponent.
 */
public class PoiHtmlRenderer extends DiaporamaHelper
{
	/// Autres méthodes

	/** + Construit la valeur de l'attribut class du menu principal.
	  */
	public final String	buildMainMenuClass(Session session, InfoRequest continueInfo)
	{
		// Built from scratch on each call; the result goes into the class attribute of the main
		// menu nav element.
		StringBuffer	buffer;
		String			tourId;

		// A non-null tour id in the session is the only thing that adds main_menu_2.
		tourId = (String) session.get(PoiKeys.searchKey);
		buffer = new StringBuffer();

		// Classes 1 and 3 are always present, and 2 and 4 are optional. With a tour id and a
		// continue request that has a url, the result is "main_menu  main_menu_1 main_menu_2
		// main_menu_3 main_menu_4".
		buffer.append("main_menu  main_menu_1");
		if (tourId != null) buffer.append(" main_menu_2");
		buffer.append(" main_menu_3");
		// A null request and a request with a null url both leave out main_menu_4. The fourth
		// main-menu anchor applies the same test before it gets an href and an arrow icon.
		if (continueInfo != null && continueInfo.url != null) buffer.append(" main_menu_4");

		return buffer.toString();
	}

	/// Implémentation de l'interface ItemFactory

	@Override public Component	createComponent(PageRequest request, ItemFactory.Tag tag) throws ResourceException
	{
		/// Objets de base

		ObjectList					arguments;
		// The request itself is the POI; the cast fails with ClassCastException for any other
		// PageRequest type.
		PoiItem						item;

		/// Composants de la page

		ResourceProvider			resources;
		// resourcesUrlBuilder comes from the resource configuration and builds static asset URLs.
		// urlBuilder comes from the argument list and resolves media and image URLs.
		UrlBuilder					resourcesUrlBuilder, urlBuilder;
		DisplaySettings				displaySettings;
		Session						session;
		String						tourId, trackId, zoomId;
		PageManager					pages;
		boolean						hasMultiplePages;
		// Read from the session and used only for its hasKeysWithPrefix test, which is always
		// guarded by a non-null tour id.
		NumberStore					numberStore;
		DurationProvider			durationProvider;

		/// Construction de la page

		StringBuffer				html;
		String						title, description;
		Map							attributes;
		MediaItem					mediaItem;
		DiaporamaArchive			diapoInfos;
		DiaporamaArchive			diapoInfosFS;
		boolean						hasDiapoInfosFS;
		boolean						hasDiapo, hasFS;
		int							timeInterval;
		List						images, imagesFS;
		String						value;
		// Each flag is true when the attribute of the same name is present and non-empty.
		boolean						onResume, pushed, nextOfPushed, go;
		boolean						hasAudio, hasVideo;
		AudioSpec					audioInfos;
		AudioInfo					videoInfos;
		// item_1 is the "continue" target used by the bottom bar and main menu. item_2 feeds the
		// upper button line. item_3 or item_4 feeds the lower button line.
		InfoRequest					go_button_line_1_item_1, go_button_line_1_item_2,
			go_button_line_1_item_3, go_button_line_1_item_4;
		// First entry of the map layer types; every createInfoRequest call below receives it.
		int							layerId;
		String						audioDuration;
		String						videoDuration;

		/// Initialisation

		// Liste des arguments.
		arguments = (ObjectList) tag;

		// Item
		item = (PoiItem) request;

		// Ressources de l'application
		resources = (ResourceProvider) arguments.findInstance(ResourceProvider.class);

		// Constructeur d'URL pour les ressources de l'application.
		resourcesUrlBuilder = resources.getConfiguration();

		// Constructeur d'URL
		urlBuilder = (UrlBuilder) arguments.findInstance(UrlBuilder.class);

		// Réglages de l'affichage
		displaySettings = (DisplaySettings) arguments.findInstance(DisplaySettings.class);

		// Session de l'utlisateur.
		session = (Session) arguments.findInstance(Session.class);
		// A null tour id means no tour is in progress. That drives most lateral-menu branches, the
		// steps link and the main_menu_2 class.
		tourId = (String) session.get(PoiKeys.searchKey);
		// The track id enables only the "about" entry; the zoom id enables only the "credits"
		// entry.
		trackId = (String) session.get(AppKeys.trackKey);
		zoomId = (String) session.get(AppKeys.zoomKey);

		// Gestionnaire de page.
		pages = (PageManager) arguments.findInstance(PageManager.class);
		// Combined with the tour id, this decides whether the menu offers "your tour" or "the
		// tours".
		hasMultiplePages = pages.hasMultiplePages();

		// Table des numéros de la session
		numberStore = (NumberStore) session.get(AppAttributeKeys.FOI_LIST_KEY);

		// Fournisseur de durées
		durationProvider = (DurationProvider) arguments.findInstance(DurationProvider.class);

		// Codeur de la page
		html = new StringBuffer();

		/// Extractions et calculs

		// Titre.
		title = item.getTitle();

		// Description.
		description = getTextValue(item, 4, 4, session.getTourContext());

		// Attributs de la page.
		attributes = (Map) arguments.findInstance(Map.class);

		// Info transmise par le média diaporama.
		mediaItem = item.getMedia(4);
		// Only a media entry whose file name is exactly "diaporama.swf" is treated as a slideshow.
		// Any other or missing name leaves images null.
		if (mediaItem != null && mediaItem.getFileName() != null && mediaItem.getFileName().length() != 0 && mediaItem.getFileName().equals("diaporama.swf"))
		{
			// The archive found by file name is filled by decode from the media's own data, so the
			// same archive type serves any POI.
			diapoInfos = resources.findMovie(mediaItem.getFileName());
			// A decode failure aborts the whole page with a ResourceException instead of rendering
			// it without slides.
			if (!diapoInfos.decode(mediaItem.getData())) throw new ResourceException(3, "poi diaporama can't be decoded");
			// The list holds ImageItem entries, read below for legendText and imageName when the
			// thumbnail slides are written.
			images = buildTranslatedImageList(diapoInfos, urlBuilder);
		}
		else
		{
			diapoInfos = null;
			// With images null, the interval defaults to 3000 and hasDiapo is false, so neither
			// the slideshow header nor its script is emitted. A one-image list also gets 3000 but
			// still shows the header.
			images = null;
		}

		// Intervalle de temps entre les diapos.
		if (images == null || images.size() <= 1) timeInterval = 3000;
		else timeInterval = getPauseTime(diapoInfos);

		// Présence du bloc diaporama.
		hasDiapo = images != null && images.size() > 0;

		// Info transmise par le média diaporama en plein écran.
		mediaItem = item.getMedia(6);
		// Same test as the thumbnail slideshow, applied to media slot 6, which feeds the
		// full-screen slideshow.
		if (mediaItem != null && mediaItem.getFileName() != null && mediaItem.getFileName().length() != 0 && mediaItem.getFileName().equals("diaporama.swf"))
		{
			diapoInfosFS = resources.findMovie(mediaItem.getFileName());
			if (!diapoInfosFS.decode(mediaItem.getData())) throw new ResourceException(3, "poi diaporama fs can't be decoded");
			imagesFS = buildTranslatedImageList(diapoInfosFS, urlBuilder);
			// This flag becomes hasFS, which gates the full-screen globals, the full-screen script
			// and the hidden full-screen container. The zoom-in link that opens it is written only
			// inside the thumbnail header.
			hasDiapoInfosFS = true;
		}
		else
		{
			diapoInfosFS = null;
			imagesFS = null;
			hasDiapoInfosFS = false;
		}

		// Mode plein écran.
		hasFS = hasDiapoInfosFS;

		// Indicateur de reprise de la page.
		value = (String) attributes.get("onresume");
		// Any non-empty string sets the flag, so "false" or "0" would also count as resuming.
		onResume = value != null && value.length() != 0;

		// Indicateur de déclenchement sans clic de l'utilisateur.
		value = (String) attributes.get("pushed");
		// A pushed page that is neither resumed nor flagged "gb" triggers a tracking call with the
		// push sound URL before rendering.
		pushed = value != null && value.length() != 0;

		// Indicateur de page suivant une page poussée.
		value = (String) attributes.get("nextOfPushed");
		// pushed or nextOfPushed is passed to every createInfoRequest call below.
		nextOfPushed = value != null && value.length() != 0;

		// Indicateur "gb".
		value = (String) attributes.get("gb");
		// The "gb" flag, like onResume, stops video autoplay and the push tracking call. Unlike
		// onResume, it does not stop audio autoplay.
		go = value != null && value.length() != 0;

		// Info transmise par le média audio principal.
		audioInfos = getAudioSpec(item, 2, false);
		// Audio counts as present only when the URL builder resolves its url. When the page is
		// resumed, autoPlay is then cleared in the spec before it is written into the audio
		// script.
		hasAudio = audioInfos != null && urlBuilder.build(audioInfos.url, true) != null;

		// Durée de l'audio principal.
		if (hasAudio && durationProvider != null) audioDuration = formatDuration(durationProvider.getDuration(urlBuilder.build(audioInfos.url, true)));
		else audioDuration = "?";

		// Déclenchement automatique de l'audio.
		if (hasAudio && onResume) audioInfos.autoPlay = false;

		// Info transmise par le média vidéo.
		videoInfos = getAudioInfo(item, 3);
		// Video needs a resolvable url as well. Its autoPlay is cleared on resume or "gb", and
		// that alone decides whether the delayed pv() call is written.
		hasVideo = videoInfos != null && urlBuilder.build(videoInfos.url, true) != null;

		// Durée de la vidéo.
		if (hasVideo && durationProvider != null) videoDuration = formatDuration(durationProvider.getDuration(urlBuilder.build(videoInfos.url, true)));
		else videoDuration = "?";

		// Déclenchement automatique de la vidéo.
		if (hasVideo && (onResume || go)) videoInfos.autoPlay = false;

		// Traitement de la page poussée.
		if (pushed && !onResume && !go) Tracker.track(getPushSoundUrl(item, resources, tourId, arguments));

		// Premier identifiant de calque
		layerId =  ((MapLayers) arguments.findInstance(MapLayers.class)).getTypes()[0];

		// Suite du parcours.
		go_button_line_1_item_1 = createInfoRequestDefault(item, layerId, 4, pushed || nextOfPushed, arguments);

		// 1er bouton
		go_button_line_1_item_2 = createInfoRequest(item, layerId, 1, 1, pushed || nextOfPushed, arguments);
		// A missing legend falls back to a localized text; requests that come back null produce no
		// button at all.
		if (go_button_line_1_item_2 != null && go_button_line_1_item_2.legend == null) go_button_line_1_item_2.legend = Messages.get("poi.parked");

		// 2eme bouton
		go_button_line_1_item_3 = createInfoRequest(item, layerId, 5, 2, pushed || nextOfPushed, arguments);
		// Same fallback with a different message key for the second request.
		if (go_button_line_1_item_3 != null && go_button_line_1_item_3.legend == null) go_button_line_1_item_3.legend = Messages.get("poi.navigate");

		// 3eme bouton
		go_button_line_1_item_4 = createInfoRequest(item, layerId, 6, 3, pushed || nextOfPushed, arguments);
		// Same fallback as the first button.
		if (go_button_line_1_item_4 != null && go_button_line_1_item_4.legend == null) go_button_line_1_item_4.legend = Messages.get("poi.parked");

		// Si 2eme bouton, il remplace le 3eme
		if (go_button_line_1_item_3 != null) {
			// When the second request exists, it takes the third's place, so the lower button line
			// shows item_3's url and legend. The request built for item_4 is then used only when
			// item_3 is null.
			go_button_line_1_item_4 = go_button_line_1_item_3; 
		}


		/// Construction de la page

		// DOCTYPE
		html.append("<!doctype html>\n");
		// The language attribute is fixed to French whatever Messages returns.
		html.append("<html lang=\"fr\">\n");

		// Début de la tête
		html.append("<head>\n");
		html.append("<meta charset=\"UTF-8\">\n");
		// Fixes the page width to the device and blocks zooming, so font size changes go through
		// the lateral menu's font controls.
		html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");

		// Feuilles CSS statiques
		html.append("<link type=\"text/css\" href=\"");
		// Static stylesheets go through resourcesUrlBuilder, not the page urlBuilder used for
		// media.
		html.append(resourcesUrlBuilder.build("/css/briravio/reset.min.css", true));
		html.append("\" rel=\"stylesheet\">\n");
		html.append("<link type=\"text/css\" href=\"");
		html.append(resourcesUrlBuilder.build("/css/briravio/layout.min.css", true));
		html.append("\" rel=\"stylesheet\">\n");
		html.append("<link type=\"text/css\" href=\"");
		html.append(resourcesUrlBuilder.build("/css/theme/theme.min.css", true));
		html.append("\" rel=\"stylesheet\">\n");

		// Indicateurs pour le JS
		html.append("<script>");
		// Always emitted, unlike the slideshow and audio scripts, and given the same three flags
		// that gate those blocks. The ready handler at the end tests JS globals named hasDiapo,
		// hasAudio and hasFS.
		html.append(buildFlagsScript(hasDiapo, hasFS, hasAudio));
		html.append("</script>\n");

		// JS pour le diaporama
		if (hasDiapo) {
			html.append("<script>");
			// Receives the translated image list and the interval computed above; the ready
			// handler later passes diapoDelai to initDiaporamaThumb.
			html.append(buildDiaporamaScript(images, timeInterval));
			html.append("</script>");
		}

		// JS pour le FS
		if (hasFS) {
			html.append("<script>\n");
			// Globals shared with the full-screen slideshow script, declared first so that script
			// can use them.
			html.append("\t\tvar swiperFull;\n");
			html.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n");
			html.append("\t\tvar isFullLegendeDisplayed = true;\n");
			html.append("\t\tvar isFullLegendeToggleClicked = false;\n");
			html.append("\t\tvar isFullDiaporamaBeingDisplayed = false;\n");
			html.append("\t\tvar buttonLegendeText = \"Légende\";\n");
			html.append("\t</script>");
		}

		// JS pour le diaporama en mode plein écran
		if (hasFS) {
			html.append("<script>");
			html.append(buildFullscreenScript(imagesFS));
			html.append("</script>");
		}

		// JS Menu latéral
		html.append("<script>\n");
		// Menu state flag read by the lateral menu functions bound in the ready handler.
		html.append("\t\tvar lateral_menu_is_open = false;\n");
		html.append("\t</script>\n");

		// JS body size
		html.append("<script>");
		// 'fontSize_M' and 'fontSize_L' pick their sizes, and any other value, 'fontSize_XL'
		// included, falls to XL. The argument is returned unchanged.
		html.append("function setBodyFontSize(fontSize)\t{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); } return fontSize; }");
		html.append("</script>\n");

		// JS lecteur audio
		html.append("<script>\n");
		html.append("\t</script>\n");

		// JS initSound
		if (hasAudio) {
			html.append("<script>");
			// For url "a.mp3" with autoplay and delay 2000 this writes var audioUrl='a.mp3';var
			// autoplayAudio = true;var autoplayDelay = 2000;. Without autoplay, the delay is
			// written as 0. The raw spec url is written, while hasAudio was judged on the built
			// one.
			html.append("var audioUrl=" + "'" + audioInfos.url + "';" + "var autoplayAudio = " + (audioInfos.autoPlay ? "true" : "false") +";var autoplayDelay = " + (audioInfos.autoPlay ? audioInfos.delay : "0" ) + ";");
			html.append("</script>");

			html.append("<script>\n");
			html.append("\t\tvar player_audio_progressbar_is_touched = false;\n");
			html.append("\t\tvar isPlayingAudioInterval;\n");
			html.append("\t\tfunction initSound(audioUrl) {\n");
			// pauseSound is also called by pv() so audio stops before a video starts.
			html.append("\t\t\tjsSoundPlayer.playNcSoundWithoutMC(audioUrl, false);\n");
			html.append("\t\t}\n");
			html.append("\t\tfunction playSound() {\n");
			html.append("\t\t\tjsSoundPlayer.play();\n");
			html.append("\t\t}\n");
			html.append("\t\tfunction pauseSound() {\n");
			html.append("\t\t\tjsSoundPlayer.pauseNcSoundWithoutMC(audioUrl);\n");
			html.append("\t\t}\n");
			html.append("\t</script>");
		}

		// JS statiques
		html.append("<script type=\"text/javascript\" src=\"");
		// External libraries load after the inline blocks. That order works because the inline
		// blocks only declare variables and functions, and the jQuery ready call is written at the
		// end of the body.
		html.append(resourcesUrlBuilder.build("/js/briravio/jquery.min.js", true));
		html.append("\"></script>\n");
		html.append("<script type=\"text/javascript\" src=\"");
		html.append(resourcesUrlBuilder.build("/js/briravio/jquery.nicescroll.min.js", true));
		html.append("\"></script>\n");
		html.append("<script type=\"text/javascript\" src=\"");
		html.append(resourcesUrlBuilder.build("/js/briravio/quo.min.js", true));
		html.append("\"></script>\n");
		html.append("<script type=\"text/javascript\" src=\"");
		html.append(resourcesUrlBuilder.build("/js/briravio/idangerous.swiper.min.js", true));
		html.append("\"></script>\n");
		html.append("<script type=\"text/javascript\" src=\"");
		html.append(resourcesUrlBuilder.build("/js/briravio/briravio.min.js", true));
		html.append("\"></script>\n");

		// Fin de la tête
		html.append("</head>\n");

		// Début de la page
		html.append("<body id=\"page_poi\" class=\"");
		// Without display settings, the body gets "fontSize_M", one of the class names
		// setBodyFontSize recognizes.
		html.append(displaySettings != null ? displaySettings.getBodyClass() : "fontSize_M");
		// Always present, although the bottom button wrapper itself is written only conditionally.
		html.append(" pagePoi body_with_bottom_button_wrapper");
		html.append("\">\n");

		// Début du wrapper de la page
		html.append("<div class=\"wrapper\">\n");

		// Début du contenu de la page
		html.append("<div class=\"main_content\">\n");

		// Début du fond
		html.append("<div class=\"body_background_wrapper\">\n");
		// Empty element styled purely by the stylesheets.
		html.append("<div class=\"body_background\">\n");
		html.append("</div>\n");
		html.append("</div>\n");

		// Début de la partie divertissement
		if (hasDiapo) {
			html.append("<header>\n");

			// La partie diaporama
			if (hasDiapo) {
				html.append("<div class=\"header_wrapper\">\n");
				html.append("<div class=\"swiper-container\" style=\"");
				// The container's padding-bottom percentage comes from getRatioPercent over the
				// images. CSS resolves padding percentages against width, so the box keeps the
				// images' aspect ratio before they load.
				html.append("padding-bottom: " + getRatioPercent(images) + "%;");
				html.append("\">\n");
				html.append("<div class=\"swiper-wrapper\">\n");
				// Each ImageItem becomes one slide. A legend block is added only for a non-empty
				// legendText, and imageName is used directly as the img src.
				for (Iterator i = images.listIterator(); i.hasNext(); ) {
					ImageItem imageFile = (ImageItem) i.next();
					html.append("<div class=\"swiper-slide\">\n");
					if (imageFile.legendText != null && imageFile.legendText.length() != 0) {
						html.append("<div class=\"swiper-legende\">\n");
						html.append("<div class=\"swiper-legende-text\">");
						html.append(imageFile.legendText);
						html.append("</div>\n");
						html.append("</div>");
					}
					html.append("<img src=\"");
					html.append(imageFile.imageName);
					html.append("\">");
					html.append("</div>\n");
				}
				html.append("</div>\n");
				html.append("</div> \n");
				// The only link that opens the full-screen slideshow, so it is available only when
				// thumbnails exist.
				html.append("<a class=\"swiper-loupe  icon-zoom-in\" href=\"javascript:openDiaporamaFullscreen();\">\n");
				html.append("</a>\n");
				html.append("<div class=\"swiper-pagination\">\n");
				html.append("<div class=\"clear\"></div>\n");
				html.append("</div>\n");
				html.append("</div>");
			}

			html.append("<div class=\"clear\"></div>\n");

			// Fin de la partie divertissement
			html.append("</header>");
		}

		// Début du bloc article
		html.append("<article>\n");

		// Titre de la page
		html.append("<div class=\"");
		// Without a slideshow header, the title block gets an extra class, e.g.
		// "page_title_wrapper page_title_wrapper_no_header".
		html.append("page_title_wrapper" + ( hasDiapo ? "" : " page_title_wrapper_no_header" ));
		html.append("\">\n");
		html.append("<div class=\"page_title_text\">");
		html.append(title);
		html.append("</div>\n");
		// The subtitle uses getTextValue's result, which differs from item.getDescription used
		// later in the description block.
		if (description != null) {
			html.append("<div class=\"page_subtitle_text\">");
			html.append(description);
			html.append("</div>");
		}
		html.append("<div class=\"clear\"></div>\n");
		html.append("</div>\n");

		// le bandeau Audio
		if (!hasAudio) html.append("<div class=\"border\"></div>");

		// mobile audio, dans la top-bar
		if (hasAudio) {
			// Audio bar written in place of the plain border shown when there is no audio.
			html.append("<div class=\"player_audio_wrapper  player_audio_wrapper_show_text\">\n");
			html.append("<a class=\"player_audio_button  player_audio_button_play\" href=\"javascript:playPausePlayerAudio();\">\n");
			html.append("</a>\n");
			html.append("<div class=\"player_audio_progress_wrapper\">\n");
			html.append("<div class=\"player_audio_progress\">\n");
			html.append("<a class=\"player_audio_progress_text\" href=\"javascript:playPausePlayerAudio();\">");
			// An empty or null label falls back to the localized "poi.audio" text.
			html.append(audioInfos.label != null && audioInfos.label.length() != 0 ? audioInfos.label : Messages.get("poi.audio"));
			// audioDuration is "?" or a formatted value here, never null, so a parenthesised
			// duration such as " (?)" is always appended.
			html.append(audioDuration == null ? "" : " (" + audioDuration + ")");	// Affichage de la durée de l'audio
			html.append("</a>\n");
			html.append("<div class=\"player_audio_progressbar_wrapper\">\n");
			// Range 0 to 100 in steps of 1; the ready handler binds touch handling to it through
			// bindProgressbarTap.
			html.append("<input type=\"range\" class=\"player_audio_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">\n");
			html.append("<div class=\"player_audio_progressbar_total\">\n");
			html.append("<div class=\"player_audio_progressbar_current\">\n");
			html.append("</div>\n");
			html.append("</div>\n");
			html.append("</div>\n");
			html.append("</div>\n");
			html.append("</div>\n");
			html.append("<div class=\"clear\">\n");
			html.append("</div>\n");
			html.append("</div>");
		}

		// mobile video, dans la top-bar
		if (hasVideo) {
			html.append("<a class=\"player_video_wrapper\" href=\"");
			// pv() is defined by a script written under the same hasVideo condition, so the link
			// always has its target.
			html.append("javascript:pv()");
			html.append("\">\n");
			html.append("<div class=\"player_video_button  player_video_button_play\">\n");
			html.append("</div>\n");
			html.append("<div class=\"player_video_progress_wrapper\">\n");
			html.append("<div class=\"player_video_progress\">\n");
			html.append("<div class=\"player_video_progress_text\">");
			// Same label fallback as audio, using the "poi.video" key.
			html.append(videoInfos.label != null && videoInfos.label.length() != 0 ? videoInfos.label : Messages.get("poi.video"));
			html.append(videoDuration != null ? " (" + videoDuration + ")" : "");
			html.append("</div>\n");
			html.append("</div>\n");
			html.append("</div>\n");
			html.append("<div class=\"clear\">\n");
			html.append("</div>\n");
			html.append("</a>");
		}

		// Goto 1
		if (go_button_line_1_item_2 != null) {
			// Upper button line, built from item_2's url and legend and routed through jsGo.go.
			html.append("<div class=\"button_line  button_line_1\">\n");
			html.append("<div class=\"button_wrapper\">\n");
			html.append("<a class=\"button  button_text_only\"");
			html.append(" href=\"");
			html.append("javascript:jsGo.go('" + go_button_line_1_item_2.url + "')");
			html.append("\"");
			html.append(">\n");
			html.append("<div class=\"button_text\">");
			html.append(go_button_line_1_item_2.legend);
			html.append("</div>\n");
			html.append("</a>\n");
			html.append("</div>\n");
			html.append("<div class=\"clear\"></div>\n");
			html.append("</div>");
		}

		// Le bloc description.
		html.append("<div class=\"description\">");
		// A null description yields an empty block; the block is written even when empty.
		html.append(item.getDescription() != null ? item.getDescription() : "");
		html.append("</div>\n");

		// Goto 2
		if (go_button_line_1_item_4 != null) {
			// Lower button line; because of the replacement above, it shows item_3 whenever item_3
			// exists.
			html.append("<div class=\"button_line  button_line_1\">\n");
			html.append("<div class=\"button_wrapper\">\n");
			html.append("<a class=\"button  button_text_only\"");
			html.append(" href=\"");
			html.append("javascript:jsGo.go('" + go_button_line_1_item_4.url + "')");
			html.append("\"");
			html.append(">\n");
			html.append("<div class=\"button_text\">");
			html.append(go_button_line_1_item_4.legend);
			html.append("</div>\n");
			html.append("</a>\n");
			html.append("</div>\n");
			html.append("<div class=\"clear\"></div>\n");
			html.append("</div>");
		}

		// Fin du bloc article
		html.append("</article>\n");

		// Fin du contenu de la page
		html.append("</div> \n");

		// Goto 3
		if (isAvailable()|| hasInfo(go_button_line_1_item_1)) {
			// Written when going back is available or the continue request carries info. It starts
			// hidden, and displayBottomButtonWrapperScroll('page_poi') in the ready handler
			// targets this body's id.
			html.append("<div class=\"bottom_button_wrapper hidden\">\n");
			html.append("<div class=\"bottom_button_container\">\n");
			if (isAvailable()) {
				html.append("<a class=\"bottom_button  bottom_button_retour\" href=\"");
				// 'goBack' is passed to jsGo.go as a literal command, not as a page URL.
				html.append("javascript:jsGo.go('goBack')");
				html.append("\">\n");
				html.append("<div class=\"button_text_wrapper\">\n");
				html.append("<div class=\"button_text\">");
				html.append(Messages.get("button.back"));
				html.append("</div>\n");
				html.append("</div>\n");
				html.append("</a>");
			}
			if (hasInfo(go_button_line_1_item_1)) {
				html.append("<a class=\"bottom_button  bottom_button_continuer\" href=\"");
				// Same continue url that the main menu's fourth item uses.
				html.append("javascript:jsGo.go('" + go_button_line_1_item_1.url + "')");
				html.append("\">\n");
				html.append("<div class=\"button_text_wrapper\">\n");
				html.append("<div class=\"button_text\">");
				html.append(Messages.get("button.continue"));
				html.append("</div>\n");
				html.append("</div>\n");
				html.append("</a>");
			}
			html.append("</div>\n");
			html.append("</div>");
		}

		// Bouton d'activation menu latéral
		html.append("<a class=\"lateral_menu_button  icon-menu  shadow\" href=\"javascript:displayLateralMenu();\">\n");
		// Opens the lateral menu whose markup follows.
		html.append("</a>\n");

		// Menu latéral
		html.append("<nav class=\"lateral_menu\">\n");
		// The menu title also toggles the menu, like the floating button.
		html.append("<a class=\"lateral_menu_title\" href=\"javascript:displayLateralMenu();\">");
		html.append(Messages.get("menu.title"));
		html.append("</a>\n");
		html.append("<div class=\"lateral_menu_scroller_wrapper\">\n");
		html.append("<div class=\"lateral_menu_content_wrapper\">\n");
		html.append("<a class=\"lateral_menu_item\" href=\"");
		// The home entry is always present.
		html.append("javascript:jsGo.go('getWelcomePage')");
		html.append("\">\n");
		html.append("<div class=\"lateral_menu_item_img\">\n");
		html.append("<span class=\"icon-home\"></span>\n");
		html.append("</div>\n");
		html.append("<div class=\"lateral_menu_item_text\">");
		html.append(Messages.get("menu.home"));
		html.append("</div>\n");
		html.append("</a>\n");
		html.append("<div class=\"lateral_menu_double_border\">\n");
		html.append("</div>\n");
		// With a tour, this links to that tour's id. Without a tour on a single-page setup, it
		// links to the first page id, e.g. getInfoFoi?id=p1 for pages ["p1"]. Without a tour on a
		// multi-page setup, the "the tours" entry appears instead.
		if (tourId != null || !hasMultiplePages) {
			html.append("<a class=\"lateral_menu_item\" href=\"");
			html.append("javascript:jsGo.go('getInfoFoi?id=" + (tourId != null ? tourId : pages.getPages()[0]) + "')");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-location\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.yourTour"));
			html.append("</div>\n");
			html.append("</a>");
		}
		// Separator written together with the steps entry, both requiring a tour.
		if (tourId != null) {
			html.append("<div class=\"lateral_menu_simple_border\">\n");
			html.append("</div>");
		}
		if (tourId != null) {
			html.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			html.append("javascript:jsGo.go('getRoutePOIs')");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-th-list\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.steps"));
			html.append("</div>\n");
			html.append("</a>");
		}
		// Separator before the enter-code, credits and stop-tour group. It needs a tour plus at
		// least one of: number keys for the tour, a zoom id, or show-steps.
		if (tourId != null && (numberStore.hasKeysWithPrefix(tourId) || (zoomId != null || hasShowSteps(session)))) {
			html.append("<div class=\"lateral_menu_simple_border\">\n");
			html.append("</div>");
		}
		// The tour check comes first, so numberStore is queried only when a tour id exists.
		if (tourId != null && numberStore.hasKeysWithPrefix(tourId)) {
			html.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			html.append("javascript:jsGo.go('getPoiNumber')");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-input-text\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.enterCode"));
			html.append("</div>\n");
			html.append("</a>");
		}
		if (tourId != null && numberStore.hasKeysWithPrefix(tourId)) {
			html.append("<div class=\"lateral_menu_simple_border\">\n");
			html.append("</div>");
		}
		// Credits depend only on the zoom id, not on the tour.
		if (zoomId != null) {
			html.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			html.append("javascript:jsGo.go('getInfoFoi?id=" + zoomId + "')");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-info\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.credits"));
			html.append("</div>\n");
			html.append("</a>");
		}
		// Separator and stop-tour link share the same condition; the link passes the tour id to
		// getAlertStopTour.
		if (tourId != null && hasShowSteps(session)) {
			html.append("<div class=\"lateral_menu_simple_border\">\n");
			html.append("</div>");
		}
		if (tourId != null && hasShowSteps(session)) {
			html.append("<a class=\"lateral_menu_item  lateral_menu_sub_item\" href=\"");
			html.append("javascript:jsGo.go('getAlertStopTour?tourId=" + tourId + "')");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-logout\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.stopTour"));
			html.append("</div>\n");
			html.append("</a>");
		}
		html.append("<div class=\"lateral_menu_double_border\">\n");
		html.append("</div>\n");
		html.append("<a class=\"lateral_menu_item\" href=\"");
		// The map entry is always present, unlike the main menu's map item, which depends on
		// hasShowOnMap.
		html.append("javascript:jsGo.go('getMapIFoiList')");
		html.append("\">\n");
		html.append("<div class=\"lateral_menu_item_img\">\n");
		html.append("<span class=\"icon-map\"></span>\n");
		html.append("</div>\n");
		html.append("<div class=\"lateral_menu_item_text\">");
		html.append(Messages.get("menu.map"));
		html.append("</div>\n");
		html.append("</a>\n");
		html.append("<div class=\"lateral_menu_double_border\">\n");
		html.append("</div>\n");
		// Shown only outside a tour on multi-page setups, the case where "your tour" is hidden.
		if (hasMultiplePages && tourId == null) {
			html.append("<a class=\"lateral_menu_item\" href=\"");
			html.append("javascript:jsGo.go('getRoutes')");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-list-current\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.theTours"));
			html.append("</div>\n");
			html.append("</a>");
		}
		if (hasMultiplePages && tourId == null) {
			html.append("<div class=\"lateral_menu_double_border\">\n");
			html.append("</div>");
		}
		// About entry, present only with a track id in the session.
		if (trackId != null) {
			html.append("<a class=\"lateral_menu_item\" href=\"");
			html.append("javascript:jsGo.go('getInfoFoi?id=" + trackId + "')");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-copyright\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.about"));
			html.append("</div>\n");
			html.append("</a>");
		}
		html.append("<div class=\"lateral_menu_double_border\">\n");
		html.append("</div>\n");
		// Share entry and its separator share the same hasShare test.
		if (hasShare(session)) {
			html.append("<a class=\"lateral_menu_item\" href=\"");
			html.append("javascript:shareDialog.show()");
			html.append("\">\n");
			html.append("<div class=\"lateral_menu_item_img\">\n");
			html.append("<span class=\"icon-share-android\"></span>\n");
			html.append("</div>\n");
			html.append("<div class=\"lateral_menu_item_text\">");
			html.append(Messages.get("menu.share"));
			html.append("</div>\n");
			html.append("</a>");
		}
		if (hasShare(session)) {
			html.append("<div class=\"lateral_menu_double_border\">\n");
			html.append("</div>");
		}
		html.append("<div class=\"lateral_menu_item  lateral_menu_item_fontsize\">\n");
		html.append("<div class=\"lateral_menu_item_img\">\n");
		html.append("<span class=\"icon-fontsize\"></span>\n");
		html.append("</div>\n");
		html.append("<div class=\"lateral_menu_item_text\">\n");
		html.append("<a class=\"");
		// Only the size matching the current setting gets " active"; with no settings, none is
		// marked.
		html.append("lateral_menu_item_text_zoomM " + (displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.M ? " active" : ""));
		html.append("\" href=\"javascript:setCurrentBodyFontSize('M');\">\n");
		html.append("\t\t\t\t\t\t\tA\n");
		html.append("\t\t\t\t\t\t\t</a>\n");
		html.append("<a class=\"");
		html.append("lateral_menu_item_text_zoomL " + (displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.L ? " active" : ""));
		html.append("\" href=\"javascript:setCurrentBodyFontSize('L');\">\n");
		html.append("\t\t\t\t\t\t\tA\n");
		html.append("\t\t\t\t\t\t\t</a>\n");
		html.append("<a class=\"");
		html.append("lateral_menu_item_text_zoomXL " + (displaySettings != null && displaySettings.getFontSize() == DisplaySettings.FontSize.XL ? " active" : ""));
		html.append("\" href=\"javascript:setCurrentBodyFontSize('XL');\">\n");
		html.append("\t\t\t\t\t\t\tA\n");
		html.append("\t\t\t\t\t\t\t</a>\n");
		html.append("<div class=\"clear\"></div>\n");
		html.append("</div>\n");
		html.append("</div>\n");
		html.append("<div class=\"lateral_menu_double_border\">\n");
		html.append("</div>\n");
		html.append("<a class=\"lateral_menu_item\" href=\"");
		// The quit entry calls the app's exit dialog directly rather than going through jsGo.
		html.append("javascript:app.displayExitDialog()");
		html.append("\">\n");
		html.append("<div class=\"lateral_menu_item_img\">\n");
		html.append("<span class=\"icon-power\"></span>\n");
		html.append("</div>\n");
		html.append("<div class=\"lateral_menu_item_text\">");
		html.append(Messages.get("menu.quit"));
		html.append("</div>\n");
		html.append("</a>\n");
		html.append("<div class=\"lateral_menu_briravio\">\n");
		html.append(Messages.get("menu.poweredByBriravio"));
		html.append("\n");
		html.append("<a class=\"logo_briravio\"");
		// Without a powered-by URL, the logo anchor is written with no href.
		if (getPoweredByUrl(session) != null) {
			html.append(" href=\"");
			html.append(getPoweredByUrl(session));
			html.append("\"");
		}
		html.append(">\n");
		html.append("</a>\n");
		html.append("<br>\n");
		html.append(Messages.get("menu.poweredByBriravio2"));
		html.append("\n");
		html.append("</div>\n");
		html.append("</div>\n");
		html.append("</div>\n");
		html.append("</nav>\n");

		// Masque du menu latéral
		html.append("<div class=\"lateral_menu_mask  display_none\">\n");
		html.append("</div>\n");

		// Début menu principal
		html.append("<nav class=\"");
		// Classes come from buildMainMenuClass using the same continue request that decides item
		// 4's href below.
		html.append(buildMainMenuClass(session, go_button_line_1_item_1));
		html.append("\">\n");
		html.append("<a class=\"main_menu_item  main_menu_item_1\" href=\"");
		html.append("javascript:jsGo.go('goBack')");
		html.append("\">\n");
		html.append("<span><i class=\"icon-left-open\"></i></span>\n");
		html.append("</a>\n");
		html.append("<a class=\"main_menu_item  main_menu_item_2\"");
		// The steps item gets an href and a label only with a tour and show-steps; otherwise it
		// stays an empty anchor so the four-slot layout holds.
		if (tourId != null && hasShowSteps(session)) {
			html.append(" href=\"");
			html.append("javascript:jsGo.go('getRoutePOIs')");
			html.append("\"");
		}
		html.append(">\n");
		html.append("<span>");
		html.append(tourId != null && hasShowSteps(session) ? Messages.get("bottomBar.steps") : "");
		html.append("</span>\n");
		html.append("</a>\n");
		html.append("<a class=\"main_menu_item  main_menu_item_3\"");
		// The map item follows the same pattern with hasShowOnMap.
		if (hasShowOnMap(session)) {
			html.append(" href=\"");
			html.append("javascript:jsGo.go('getMapIFoiList')");
			html.append("\"");
		}
		html.append(">\n");
		html.append("<span>");
		html.append(hasShowOnMap(session) ? Messages.get("bottomBar.map") : "");
		html.append("</span>\n");
		html.append("</a>\n");
		html.append("<a class=\"main_menu_item  main_menu_item_4\"");
		// With no continue url, the item keeps its slot but has no href and no arrow icon.
		if (go_button_line_1_item_1 != null && go_button_line_1_item_1.url != null) {
			html.append(" href=\"");
			html.append("javascript:jsGo.go('" + go_button_line_1_item_1.url + "')");
			html.append("\"");
		}
		html.append(">\n");
		html.append("<span>");
		html.append(go_button_line_1_item_1 != null && go_button_line_1_item_1.url != null ? "<i class=\"icon-right-open\"></i>" : "");
		html.append("</span>\n");
		html.append("</a>\n");
		html.append("<div class=\"clear\"></div>\n");
		html.append("</nav> \n");

		// Diaporama plein écran (caché par défaut)
		if (hasFS) {
			// The full-screen container starts hidden with an empty swiper-wrapper, which the
			// full-screen slideshow script presumably fills when opened.
			html.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
			html.append("<div class=\"swiper-wrapper\"></div>\n");
			html.append("<div class=\"swiper-pagination\"></div>\n");
			html.append("<a class=\"swiper-loupe  icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen();\">\n");
			html.append("</a>\n");
			html.append("</div>");
		}
		// Fin de la page
		html.append("</div>\n");

		// JS1
		if (hasVideo) {
			html.append("<script type=\"text/javascript\" language=\"JavaScript\">");
			// Global read by pv(); the raw spec url is written.
			html.append("var videoToPlay='" + videoInfos.url + "';");
			html.append("</script>");
		}

		// JS2
		if (hasVideo) {
			html.append("<script type=\"text/javascript\" language=\"JavaScript\">\n");
			// Pauses audio that is playing before handing the video to the player.
			html.append("\t\tfunction pv() { \n");
			html.append("\t\t\tif(jsSoundPlayer.isPlaying()) {\n");
			html.append("\t\t\t\tpauseSound();\n");
			html.append("\t\t\t}\n");
			html.append("\t\t\tvideoPlayer.playVideo(videoToPlay);\n");
			html.append("\t\t}\n");
			html.append("\t</script>");
		}

		// JS3
		if (hasVideo && videoInfos.autoPlay) {
			html.append("<script type=\"text/javascript\" language=\"JavaScript\">");
			// Negative delays are clamped, so -500 becomes setTimeout('pv()',0).
			int delay = videoInfos.delay;
			if (delay < 0) delay = 0;
			html.append("\nsetTimeout('pv()'," + new Integer(delay).toString() + ");\n");
			html.append("</script>");
		}

		// Scripts de fin
		html.append("<script>\n");
		// Runs after the external libraries have loaded and wires every component into the markup
		// above.
		html.append("\t\t$(document).ready(function(){\n");
		html.append("\t\t\tpreventGhostClick(500);\n"); // si on click trop jeune, on l'annule
		// Tests the JS flag rather than a server value, so slideshow setup follows the flags
		// script written in the head.
		html.append("\t\t\tif(hasDiapo) {\t\t\t\n");
		html.append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n");	// lancer le diaporama
		html.append("\t\t\t}\n");
		// Uses the body id written above to manage the hidden bottom button wrapper.
		html.append("\t\t\tdisplayBottomButtonWrapperScroll('page_poi');\n");
		html.append("\t\t\tif (hasAudio)\n");
		html.append("\t\t\t{\n");
		html.append("\t\t\t\tinitPlayerAudio(audioUrl);\n");	// initialisation du lecteur audio
		html.append("\t\t\t\tgetMousePosition();\n");	// obtenir la position de la souris
		html.append("\t\t\t\tbindProgressbarTap();\n");	// liaison de la barre de progression au toucher
		html.append("\t\t\t}\n");
		// Lateral menu and hover bindings run on every page, whatever media it has.
		html.append("\t\t\tbindLateralMenuMaskTouch();\n");
		html.append("\t\t\tpreventWindowScrollWhenLateralMenuIsOpen();\n");
		html.append("\t\t\tbindLateralMenuItemHover();\n");
		html.append("\t\t\tbindMainMenuHover();\n");
		html.append("\t\t\tbindLoupeHover();\n");
		html.append("\t\t\tbindButtonShareHover();\n");
		html.append("\t\t});\n");
		html.append("\t</script>\n");		
		
		// Fin de la page
		html.append("</body>\n");
		html.append("</html>\n");
		// The finished markup is wrapped with the originating request, so the caller receives both
		// together.
		return new NamedItem(html.toString(), request);
	}
}
