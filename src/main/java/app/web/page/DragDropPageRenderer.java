/*
 * Builds the full HTML document for a drag-and-drop puzzle game as one string and returns it
 * wrapped in a NamedItem tied to the request. createComponent reads the background, end and puzzle
 * images and the start text from fixed media slots of the PoiItem, collects the piece items, and
 * looks up URL builders and display settings in the ObjectList passed as the tag. It then writes
 * the head assets, a game area whose drop zones, shadows and draggable pieces are linked by shared
 * 1-based ids, a bad-order notice, an end screen, a start screen and a PhotoSwipe viewer. Two
 * trailing scripts hand the piece data to the browser and place the drop zones, scaled to the
 * rendered width.
 */
package app.web.page;

import app.model.PageRequest;
import app.core.engine.tour.item.MediaItem;
import app.core.server.item.poi.PoiItem;
import app.core.engine.tour.media.ImageSizeUtil;
import app.core.server.url.UrlBuilder;
import app.resources.Component;
import app.resources.ResourceProvider;
import app.resources.ItemFactory;
import app.resources.NamedItem;
import app.resources.ObjectList;
import c.a.font.DisplaySettings;
import app.text.Messages;
import java.util.Iterator;
import java.util.List;

/**
 * Piece collection, per-piece styles, piece photo URLs, the quit and replay flags and the
 * generated data script all come from helpers inherited from DragDropScripts; this class arranges
 * markup around their results.
 */
public class DragDropPageRenderer extends DragDropScripts {

    /**
     * Both arguments are cast without checks: the request must be a PoiItem and the tag an
     * ObjectList, or a ClassCastException is thrown before any markup is built.
     */
    @Override
    public Component createComponent(PageRequest request, ItemFactory.Tag tag) {

        ObjectList instances = (ObjectList) tag;

        PoiItem poiItem = (PoiItem) request;


        // Image de fond
        String imageBgAbsoluteUrl = null;
        // Media slot 4 holds the background image; a null item, a null file name or an empty file
        // name all leave the URL null.
        MediaItem mediaItem = poiItem.getMedia(4);
        if(mediaItem != null && mediaItem.getFileName() != null && mediaItem.getFileName().length() != 0) {
            imageBgAbsoluteUrl = mediaItem.getFileName();
        }

        // Stays {0, 0} when there is no background; element 0 later becomes the reference width
        // handed to the generated script.
        int[] imageBgSize = new int[2];
        if(imageBgAbsoluteUrl != null && imageBgAbsoluteUrl.length() > 0) {
            // Must run before mediaItem is reassigned below, so that the size is parsed from the
            // same slot-4 item whose file name was just checked.
            imageBgSize = ImageSizeUtil.parseSize(mediaItem.getData());
        }


        // Image de fin
        String imageEndAbsoluteUrl = null;
        // Slot 5 is the end-screen image; no size is read for it because it is only used as a CSS
        // background.
        mediaItem = poiItem.getMedia(5);
        if(mediaItem != null && mediaItem.getFileName() != null && mediaItem.getFileName().length() != 0) {
            imageEndAbsoluteUrl = mediaItem.getFileName();
        }

        // Image puzzle
        String imagePuzzleAbsoluteUrl = null;
        // Slot 6 is the puzzle image; whether it is null later decides if the zoom link appears on
        // the end screen.
        mediaItem = poiItem.getMedia(6);
        if(mediaItem != null && mediaItem.getFileName() != null && mediaItem.getFileName().length() != 0) {
            imagePuzzleAbsoluteUrl = mediaItem.getFileName();
        }

        // Unlike the background, where only the width is passed on, both entries of this array go
        // to the generated script.
        int[] imagePuzzleSize = new int[2];
        if(imagePuzzleAbsoluteUrl != null && imagePuzzleAbsoluteUrl.length() > 0) {
            imagePuzzleSize = ImageSizeUtil.parseSize(mediaItem.getData());
        }


        // Pièces
        List<PoiItem> pieces = collectPieces(poiItem, instances);


        // When the returned request and its url are both non-null, that url becomes the target of
        // the end-screen quit link.
        DiaporamaHelper.InfoRequest infoRequest = createInfoRequestDefault(poiItem, 333, 1, false, instances);

        String pageTitle = poiItem.getTitle();
        String parcoursTitle = poiItem.getParcoursTitle();
        // Slot 1 is dereferenced without a null check, so this line expects that slot to be
        // populated; its description becomes the start-screen text.
        String startText = poiItem.getMedia(1).getDescription();


        // ResourceProvider
        ResourceProvider confItem = (ResourceProvider) instances.findInstance(ResourceProvider.class);

        // CSS and JS asset URLs go through this configuration builder, while media URLs go through
        // the separate urlBuilder looked up next.
        UrlBuilder assetVersionUrlBuilder = confItem.getConfiguration();

        UrlBuilder urlBuilder = (UrlBuilder) instances.findInstance(UrlBuilder.class);

        // May be null, in which case the body class falls back to fontSize_M.
        DisplaySettings displaySettings = (DisplaySettings) instances.findInstance(DisplaySettings.class);


        StringBuffer result = new StringBuffer();

        result.append("<!doctype html>\n");

        result.append("<html lang=\"fr\">\n");

        result.append("<head>\n");

        result.append("<meta charset=\"UTF-8\">\n");

        result.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");

        // Css assets/css
        result.append("<link type=\"text/css\" href=\"").append(assetVersionUrlBuilder.build("/css/briravio/reset.min.css", true)).append("\" rel=\"stylesheet\">\n");

        // Css css/jeux
        result.append("<link type=\"text/css\" href=\"").append(assetVersionUrlBuilder.build("/css/jeux/jquery-ui.min.css", true)).append("\" rel=\"stylesheet\">\n");
        result.append("<link type=\"text/css\" href=\"").append(assetVersionUrlBuilder.build("/css/jeux/photoswipe.min.css", true)).append("\" rel=\"stylesheet\">\n");
        result.append("<link type=\"text/css\" href=\"").append(assetVersionUrlBuilder.build("/css/jeux/default-skin/default-skin.min.css", true)).append("\" rel=\"stylesheet\">\n");

        // Css css/jeux_drag_drop
        result.append("<link type=\"text/css\" href=\"").append(assetVersionUrlBuilder.build("/css/jeux/jeu_drag_drop.min.css", true)).append("\" rel=\"stylesheet\">\n");

        // Css css/theme
        result.append("<link type=\"text/css\" href=\"").append(assetVersionUrlBuilder.build("/css/theme/theme.min.css", true)).append("\" rel=\"stylesheet\">\n");



        // Javascript assets/js
        result.append("<script type=\"text/javascript\" src=\"").append(assetVersionUrlBuilder.build("/js/briravio/jquery.min.js", true)).append("\"></script>\n");

        // Javascript js/jeux
        result.append("<script type=\"text/javascript\" src=\"").append(assetVersionUrlBuilder.build("/js/jeux/jquery-ui.min.js", true)).append("\"></script>\n");
        // Order matters here: jQuery loads first, jQuery UI next, and Touch Punch after jQuery UI
        // because it patches jQuery UI's mouse handling to accept touch events.
        result.append("<script type=\"text/javascript\" src=\"").append(assetVersionUrlBuilder.build("/js/jeux/jquery.ui.touch-punch.min.js", true)).append("\"></script>\n");
        result.append("<script type=\"text/javascript\" src=\"").append(assetVersionUrlBuilder.build("/js/jeux/photoswipe.min.js", true)).append("\"></script>\n");
        result.append("<script type=\"text/javascript\" src=\"").append(assetVersionUrlBuilder.build("/js/jeux/photoswipe-ui-default.min.js", true)).append("\"></script>\n");
        result.append("<script type=\"text/javascript\" src=\"").append(assetVersionUrlBuilder.build("/js/jeux/jeu_drag_drop.min.js", true)).append("\"></script>\n");

        result.append("</head>\n");

        // With no display settings and language code "FR", the class becomes "fontSize_M body_fr
        // page_jeu_drag_drop"; the language code is lowercased before use.
        result.append("<body class=\"").append((displaySettings != null ? displaySettings.getBodyClass() : "fontSize_M") + " body_" + Messages.getLanguageCode().toLowerCase() + "  page_jeu_drag_drop").append("\">\n");

        result.append("<div class=\"wrapper\">\n");

            result.append("<div class=\"page_title\">\n");
                result.append("<span></span>\n");
            result.append("</div>\n");

            // Contenu
            result.append("<div class=\"game_wrapper\">\n");

                // The game area takes the slot-4 background as its CSS background; its initial
                // width in pixels is the reference the inline script scales against.
                result.append("<div class=\"game\" style=\"").append("background-image: url(" + urlBuilder.build(imageBgAbsoluteUrl, true) + ");").append("\">\n");
                    result.append("<div class=\"dragndrop_help\"></div>\n");

                    // Drop_zone
                    result.append("<div class=\"jeu_drag_drop_drop_zone_wrapper\" style=\"height:100%;\">\n");

                        // Zones d'assemblage
                        if(pieces != null && pieces.size() != 0) {
                            // Each of the three piece loops starts i at -1 and increments before
                            // use, so numbering is 1-based: the first piece yields reference_p1,
                            // drop_zone_1 and drag_piece_1, and iterating the same list in the
                            // same order keeps every zone, shadow and piece paired.
                            Iterator<PoiItem> it = pieces.listIterator();
                            int i = -1;
                            while (it.hasNext()) {
                                PoiItem pieceItem = it.next();
                                i++;
                                // The reference_pN wrapper is the element initBox moves to its
                                // scaled position, while the inner drop zone is what gets scaled.
                                result.append("<div id=\"").append("reference_p" + (i+1)).append("\">\n");
                                    // data-contain starts empty, and data-drag-piece names the
                                    // draggable piece with the same number so the zone and its
                                    // piece can be matched by id.
                                    result.append("<div id=\"").append("drop_zone_" + (i+1)).append("\" class=\"jeu_drag_drop_drop_zone\" data-contain=\"\" data-drag-piece=\"").append("drag_piece_" + (i+1)).append("\" style=\"").append(sizeStyle(pieceItem)).append("\">\n");

                                    result.append("</div>\n");
                                result.append("</div>\n");
                            }
                        }
                    result.append("</div>\n");

                    // drag_zone
                    result.append("<div class=\"jeu_drag_drop_drag_zone_wrapper\" style=\"").append(maxWidthStyle(pieces)).append("\">\n");

                        // Ombres des pièces
                        result.append("<div>\n");
                            if(pieces != null && pieces.size() != 0) {
                                Iterator<PoiItem> it = pieces.listIterator();
                                int i = -1;
                                while (it.hasNext()) {
                                    PoiItem pieceItem = it.next();
                                    i++;
                                    // One shadow per piece, sized like its drop zone and tagged
                                    // with the same drag_piece_N as the piece it stands for.
                                    result.append("<div class=\"jeu_drag_drop_drag_shadow\" data-drag-piece=\"").append("drag_piece_" + (i+1)).append("\" style=\"").append(sizeStyle(pieceItem)).append("\">\n");
                                    result.append("</div>\n");
                                }
                            }
                        result.append("</div>\n");

                        // Pièces
                        result.append("<div>\n");
                            if(pieces != null && pieces.size() != 0) {
                                Iterator<PoiItem> it = pieces.listIterator();
                                int i = -1;
                                while (it.hasNext()) {
                                    PoiItem pieceItem = it.next();
                                    i++;
                                    // The draggable piece carries id drag_piece_N, the value the
                                    // drop zone and shadow refer to, and shows its own photo as a
                                    // background image.
                                    result.append("<div id=\"").append("drag_piece_" + (i+1)).append("\" class=\"jeu_drag_drop_drag_piece\" data-drag-piece=\"").append("drag_piece_" + (i+1)).append("\" style=\"").append("background-image: url('" + photoUrl(urlBuilder,pieceItem) + "');").append("\">\n");

                                    result.append("</div>\n");
                                }
                            }
                        result.append("</div>\n");

                    // The in-game quit button is rendered only when canQuitWhilePlaying allows it;
                    // it navigates back via jsGo.goBack().
                    if(canQuitWhilePlaying(poiItem, instances)) {
                        result.append("<a class=\"button_quit button_quit_white\" href=\"").append("javascript:jsGo.goBack()").append("\">\n");

                        result.append("</a>");
                    }
                    result.append("</div>\n");

                result.append("</div>\n");

                // Mauvais ordre
                result.append("<div class=\"jeu_drag_drop_bad_order_wrapper\">\n");

                    result.append("<div class=\"jeu_drag_drop_bad_order\">\n");

                        result.append("<div class=\"jeu_drag_drop_bad_order_content\">\n");

                            result.append("<div class=\"jeu_drag_drop_bad_order_icon\">\n");

                            result.append("</div>\n");

                            // The bad-order text is localized through Messages under the key
                            // game.dragDrop.badOrder.
                            result.append("<div class=\"jeu_drag_drop_bad_order_text\">").append(Messages.get("game.dragDrop.badOrder")).append("</div>\n");

                        result.append("</div>\n");

                    result.append("</div>\n");

                result.append("</div>\n");

                // Bravo
                result.append("<div class=\"bravo  animated  rubberBand\"></div>\n");

            result.append("</div>\n");

            // Fin jeu
            result.append("<div class=\"jeu_drag_drop_end_wrapper\">\n");

                // The end screen shows the slot-5 image as a background, built with the same media
                // urlBuilder as the game background.
                result.append("<div class=\"jeu_drag_drop_end_image\" style=\"").append("background-image: url(" + urlBuilder.build(imageEndAbsoluteUrl, true) + ");").append("\">\n");
                    // The zoom link is rendered only when a puzzle image exists; its handler
                    // receives a JavaScript array holding the variable photo.
                    if(imagePuzzleAbsoluteUrl != null) {
                        result.append("<a class=\"jeu_drag_drop_end_image_loupe\" href=\"").append("javascript:initPuzzlePhotoSwipe([photo]);").append("\">\n");

                        result.append("</a>");
                    }
                result.append("</div>\n");

                result.append("<div class=\"jeu_drag_drop_end_button_wrapper\">\n");

                    result.append("<div class=\"jeu_drag_drop_end_button_container\">\n");

                        // The replay link, shown only when hasDragFlag is true, reloads this same
                        // game through getInfoFoi with the item's id.
                        if(hasDragFlag(poiItem, instances)) {
                            result.append("<a class=\"end_replay\" href=\"").append("javascript:jsGo.go('getInfoFoi?id=" + poiItem.getId() + "')").append("\">\n");

                            result.append("</a>");
                        }

                        result.append("<a class=\"end_quit\"");
                        // Without an info url, the quit anchor is written with no href at all.
                        if(infoRequest != null && infoRequest.url != null) {
                            result.append(" href=\"").append("javascript:jsGo.go('" + infoRequest.url + "')").append("\"");
                        }
                        result.append(">\n");

                        result.append("</a>\n");

                    result.append("</div>\n");

                result.append("</div>\n");

            result.append("</div>\n");

            // Ecran de départ
            result.append("<div class=\"start_screen\">\n");

                result.append("<div class=\"page_title_wrapper\">\n");
                    result.append("<div class=\"page_title\">\n");
                        result.append("<span>").append(pageTitle).append("</span>\n");
                    result.append("</div>\n");

                    result.append("<div class=\"parcours_title\">\n");
                    // The parcours title span is optional, but its container div is emitted either
                    // way.
                    if(parcoursTitle != null) {
                        result.append("<span>").append(parcoursTitle).append("</span>");
                    }
                    result.append("</div>\n");
                result.append("</div>\n");

                result.append("<div class=\"start_screen_content_wrapper\">\n");

                    result.append("<div class=\"start_screen_content\">\n");

                        result.append("<div class=\"start_screen_text\">").append(startText).append("</div>\n");

                        // The play button's href is "#", so it does not navigate to another page.
                        result.append("<a class=\"start_screen_play_button\" href=\"#\">\n");

                        result.append("</a>\n");

                    result.append("</div>\n");

                result.append("</div>\n");

            result.append("</div>\n");

        result.append("</div>\n");

        // Photoswipe
        result.append("<div class=\"pswp\" aria-hidden=\"true\" role=\"dialog\" tabindex=\"-1\">\n");
        // This block follows the standard PhotoSwipe template: a .pswp root with background,
        // scroll wrapper, a container holding the three item slots PhotoSwipe cycles through, and
        // the UI bar.
        result.append("<div class=\"pswp__bg\"></div>\n");

        result.append("<div class=\"pswp__scroll-wrap\">\n");

        result.append("<div class=\"pswp__container\">\n");

        result.append("<div class=\"pswp__item\"></div>\n");
        result.append("<div class=\"pswp__item\"></div>\n");
        result.append("<div class=\"pswp__item\"></div>\n");

        // The puzzle_close link sits inside the container and closes the viewer by calling
        // destroyPuzzlePhotoSwipe().
        result.append("<a class=\"puzzle_close\" href=\"").append("javascript:destroyPuzzlePhotoSwipe();").append("\">\n");
        result.append("</a>\n");
        result.append("</div>\n");

        result.append("<div class=\"pswp__ui pswp__ui--hidden\">\n");

        result.append("<div class=\"pswp__top-bar\">\n");

        result.append("<div class=\"pswp__counter\"></div>\n");

        result.append("<button class=\"pswp__button pswp__button--close\" title=\"Close (Esc)\"></button>\n");

        result.append("<button class=\"pswp__button pswp__button--share\" title=\"Share\"></button>\n");

        result.append("<button class=\"pswp__button pswp__button--fs\" title=\"Toggle fullscreen\"></button>\n");

        result.append("<button class=\"pswp__button pswp__button--zoom\" title=\"Zoom in/out\"></button>\n");

        result.append("<div class=\"pswp__preloader\">\n");
        result.append("<div class=\"pswp__preloader__icn\">\n");
        result.append("<div class=\"pswp__preloader__cut\">\n");
        result.append("<div class=\"pswp__preloader__donut\"></div>\n");
        result.append("</div>\n");
        result.append("</div>\n");
        result.append("</div>\n");
        result.append("</div>\n");

        result.append("<div class=\"pswp__share-modal pswp__share-modal--hidden pswp__single-tap\">\n");
        result.append("<div class=\"pswp__share-tooltip\"></div>\n");
        result.append("</div>\n");

        result.append("<button class=\"pswp__button pswp__button--arrow--left\" title=\"Previous (arrow left)\">\n");
        result.append("</button>\n");

        result.append("<button class=\"pswp__button pswp__button--arrow--right\" title=\"Next (arrow right)\">\n");
        result.append("</button>\n");

        result.append("<div class=\"pswp__caption\">\n");
        result.append("<div class=\"pswp__caption__center\"></div>\n");
        result.append("</div>\n");
        result.append("</div>\n");
        result.append("</div>\n");
        result.append("</div>\n");

        // Script
        result.append("<script>").append(buildDragDropScript(poiItem, imageBgSize[0], pieces, imagePuzzleAbsoluteUrl, imagePuzzleSize, instances)).append("</script>\n");

        // Initialisation du jeu et placement des zones
        result.append("<script>\n");
        // This block reads initial_image_size_width, ref_pos and hideStart without declaring them,
        // so they must already exist as page globals by the time ready fires, which is why it is
        // written after the generated data script.
        result.append("\t\t$(document).ready(function(){\n");
        result.append("\t\t\tpreventGhostClick(500);\n");
        result.append("            initBox();\n");
        result.append("\t\t\tinit_jeu_drag_drop(hideStart);\n");
        result.append("\t\t});\n");

        // initBox runs once on ready and again on every window resize, so drop zones follow the
        // container as it changes width.
        result.append("        $( window ).resize(function() { initBox(); });\n");

        result.append("        function initBox(){\n");
        result.append("            var game_container = $('.jeu_drag_drop_drop_zone_wrapper');\n");
        result.append("            var game_container_width = game_container.width();\n");
        // delta_pos is the ratio of the current width to the reference width; with a container 500
        // wide and a reference of 1000 it is 0.5, so a ref_pos entry of [400, 200] places
        // reference_p1 at left 200 and bottom 100.
        result.append("            var delta_pos = game_container_width/initial_image_size_width;\n");
        result.append("            for(var i = 1; i <= ref_pos.length; i++) {\n");
        result.append("                var ref_i = $('#reference_p' + i);\n");
        result.append("                var ref_i_newX = (ref_pos[(i-1)][0] * game_container_width)/initial_image_size_width;\n");
        result.append("                ref_i.css({\n");
        result.append("                    left: ref_i_newX,\n");
        result.append("                    bottom: ref_pos[(i-1)][1] * delta_pos \n");
        result.append("                });\n");
        // The children are centred on the reference point by the -50% translate and shrunk or
        // grown by the same ratio, so a drop zone keeps its size relative to the background.
        result.append("                ref_i.children().css({ transform: 'translate(-50%,-50%) scale('+delta_pos+')' });\n");
        result.append("            }\n");
        result.append("        }\n");

        result.append("\t</script>\n");

        result.append("</body>\n");

        result.append("</html>\n");

        // The StringBuffer's contents become the component body, paired with the original request.
        return new NamedItem(result.toString(), request);
    }
}
