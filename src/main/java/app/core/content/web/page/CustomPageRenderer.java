/*
 * Renders a POI's 12-piece puzzle game as one HTML string. Stylesheet and script links are
 * resolved through the content's UrlBuilder, and the body classes come from the display settings
 * and the language. The quit, replay and continue links are chosen by PuzzleScripts helpers. Then
 * come a start screen, the PhotoSwipe dialog markup and the inline puzzle script, and the result
 * is wrapped in a NamedItem with the request.
 */
package app.core.content.web.page;

import app.core.server.item.poi.PoiItem;
import app.core.server.url.UrlBuilder;
import app.model.PageRequest;
import app.resources.Component;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.text.Messages;
import app.web.page.DiaporamaHelper;
import app.web.page.PuzzleScripts;

import c.a.font.DisplaySettings;

/**
 * The page of the 12-piece puzzle game (item 321) for one POI: a start screen with its title and
 * the text of media 1, the puzzle of the image of media 13, and an end screen to replay (content
 * role 4) or to go on (the first parameter of role 1).
 */
public class CustomPageRenderer extends PuzzleScripts {

    @Override
    public Component createComponent(PageRequest request, Tag tag) {
        // The tag must be an ObjectList and the request a PoiItem; otherwise either cast throws
        // ClassCastException.
        ObjectList objects = (ObjectList) tag;
        PoiItem poi = (PoiItem) request;
        UrlBuilder assets = ((ResourceProvider) objects.findInstance(ResourceProvider.class)).getConfiguration();
        // May be null, in which case the body class falls back to fontSize_M.
        DisplaySettings settings = (DisplaySettings) objects.findInstance(DisplaySettings.class);
        // Built once and used only for the end screen's continue link; hasInfo decides whether
        // that link gets an href.
        DiaporamaHelper.InfoRequest next = createInfoRequestDefault(poi, 321, 1, false, objects);
        // Without a media 1 the start text is null, and the start screen shows an empty text
        // block.
        String startText = poi.getMedia(1) != null ? poi.getMedia(1).getDescription() : null;

        StringBuilder html = new StringBuilder("<!doctype html>\n<html lang=\"fr\">\n<head>\n<meta charset=\"UTF-8\">\n");
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
        for (String css : new String[] {"/css/briravio/reset.min.css", "/css/jeux/photoswipe.min.css",
                "/css/jeux/default-skin/default-skin.min.css", "/css/jeux/jeu_drag_drop.min.css", "/css/jeux/jeu_puzzle_12.min.css", "/css/theme/theme.min.css"}) {
            // Every asset here is built with true as the second argument. Stylesheets are linked
            // in array order, so at equal specificity a later one, such as the theme, overrides
            // earlier rules.
            html.append("<link type=\"text/css\" href=\"").append(assets.build(css, true)).append("\" rel=\"stylesheet\">\n");
        }
        // jQuery comes first because jQuery UI and the plug-ins after it attach to it, and Touch
        // Punch extends jQuery UI, so this order must be kept.
        for (String js : new String[] {"/js/briravio/jquery.min.js", "/js/jeux/jquery-ui.min.js", "/js/jeux/jquery.ui.touch-punch.min.js",
                "/js/jeux/photoswipe.min.js", "/js/jeux/photoswipe-ui-default.min.js", "/js/jeux/jeu_drag_drop.min.js",
                "/js/jeux/jeu_puzzle_12.min.js"}) {
            html.append("<script type=\"text/javascript\" src=\"").append(assets.build(js, true)).append("\"></script>\n");
        }
        // For example, settings class fontSize_L and language code "FR" give the body class
        // "fontSize_L body_fr page_jeu_puzzle_12".
        html.append("</head>\n<body class=\"").append(settings != null ? settings.getBodyClass() : "fontSize_M")
                .append(" body_").append(Messages.getLanguageCode().toLowerCase()).append(" page_jeu_puzzle_12\">\n");
        html.append("<div class=\"wrapper\">\n<div class=\"game_wrapper\">\n<div class=\"puzzle\"></div>\n");
        // The quit button over the game appears only when canQuitWhilePlayingPuzzle allows it.
        if (canQuitWhilePlayingPuzzle(poi, objects)) {
            html.append("<a class=\"button_quit button_quit_white\" href=\"javascript:jsGo.goBack()\"></a>\n");
        }
        html.append("<div class=\"bravo animated rubberBand\"></div>\n</div>\n");
        html.append("<div class=\"jeu_puzzle_end_wrapper\">\n<div class=\"jeu_puzzle_end_button_container\">\n");
        if (hasPuzzleFlag(poi, objects)) {
            // Replay asks for getInfoFoi with this POI's own id.
            html.append("<a class=\"end_replay\" href=\"javascript:jsGo.go('getInfoFoi?id=").append(poi.getId()).append("')\"></a>\n");
        }
        html.append("<a class=\"end_quit\"");
        if (hasInfo(next)) {
            // Without info the end_quit anchor is still written but has no href, so tapping it
            // goes nowhere.
            html.append(" href=\"javascript:jsGo.go('").append(next.url).append("')\"");
        }
        html.append("></a>\n</div>\n</div>\n");
        html.append("<div class=\"start_screen\">\n<div class=\"page_title\"><span>").append(poi.getTitle()).append("</span></div>\n");
        html.append("<div class=\"parcours_title\">").append(poi.getParcoursTitle() != null ? "<span>" + poi.getParcoursTitle() + "</span>" : "").append("</div>\n");
        html.append("<div class=\"start_screen_text\">").append(startText != null ? startText : "").append("</div>\n");
        html.append("<a class=\"start_screen_play_button\" href=\"#\"></a>\n</div>\n</div>\n");
        // This is the fixed dialog markup PhotoSwipe expects, with three pswp__item slots;
        // puzzle_close calls the page function destroyPuzzlePhotoSwipe.
        html.append("<div class=\"pswp\" aria-hidden=\"true\" role=\"dialog\" tabindex=\"-1\"><div class=\"pswp__bg\"></div>")
                .append("<div class=\"pswp__scroll-wrap\"><div class=\"pswp__container\"><div class=\"pswp__item\"></div>")
                .append("<div class=\"pswp__item\"></div><div class=\"pswp__item\"></div></div>")
                .append("<a class=\"puzzle_close\" href=\"javascript:destroyPuzzlePhotoSwipe();\"></a>")
                .append("<div class=\"pswp__ui pswp__ui--hidden\"><div class=\"pswp__top-bar\"><div class=\"pswp__counter\"></div>")
                .append("<button class=\"pswp__button pswp__button--close\"></button><button class=\"pswp__button pswp__button--share\"></button>")
                .append("<button class=\"pswp__button pswp__button--fs\"></button><button class=\"pswp__button pswp__button--zoom\"></button>")
                .append("<div class=\"pswp__preloader\"><div class=\"pswp__preloader__icn\"><div class=\"pswp__preloader__cut\">")
                .append("<div class=\"pswp__preloader__donut\"></div></div></div></div></div>")
                .append("<div class=\"pswp__share-modal pswp__share-modal--hidden pswp__single-tap\"><div class=\"pswp__share-tooltip\"></div></div>")
                .append("<button class=\"pswp__button pswp__button--arrow--left\"></button><button class=\"pswp__button pswp__button--arrow--right\"></button>")
                .append("<div class=\"pswp__caption\"><div class=\"pswp__caption__center\"></div></div></div></div></div>\n");
        // The POI's puzzle script is inlined after all the markup, so the elements it may query
        // already exist when it runs.
        html.append("<script>").append(buildPuzzleScript(poi, objects)).append("</script>\n");
        // The ready handler runs once the document is parsed and calls preventGhostClick(500)
        // before init_jeu_puzzle. hideStart must be a name defined by the scripts above.
        html.append("<script>$(document).ready(function(){ preventGhostClick(500); init_jeu_puzzle(hideStart); });</script>\n");
        html.append("</body>\n</html>\n");
        return new NamedItem(html.toString(), request);
    }
}
