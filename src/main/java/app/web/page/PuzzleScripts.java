/*
 * Builds a JavaScript fragment that sets up the puzzle game page from a POI, and offers two
 * boolean checks the page can query. buildPuzzleScript writes a photo object and an afterBravo
 * callback only when media slot 13 has a file name. It then writes the original dimensions, a
 * fixed grid size and the hideStart flag. The other two methods read a resource setting and a
 * boolean content item found through the session's tour context.
 */
package app.web.page;

import app.core.Session;
import app.core.server.url.UrlBuilder;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.core.engine.tour.data.TextSearchUtil;
import app.core.data.tour.TourContext;
import app.core.engine.tour.item.BooleanItem;
import app.core.engine.tour.item.ContentItem;
import app.core.engine.tour.item.MediaItem;
import app.core.server.item.poi.PoiItem;
import app.core.engine.tour.media.ImageSizeUtil;

public abstract class PuzzleScripts extends DiaporamaHelper {

    public String buildPuzzleScript(PoiItem poi, ObjectList objectList) {
        StringBuffer sb = new StringBuffer();

        // Build initial image description
        MediaItem completePuzzle = poi.getMedia(13);
        String imageUrl = null;
        // A missing media item, a null name or an empty name leaves imageUrl null, so neither the
        // photo variable nor afterBravo is written.
        if (null == completePuzzle || completePuzzle.getFileName() == null
                || completePuzzle.getFileName().length() == 0) {
            // Erreur : pas d'image définie
        } else {
            imageUrl = completePuzzle.getFileName();
        }

        if (imageUrl != null) {
            UrlBuilder ub = (UrlBuilder) objectList
                    .findInstance(UrlBuilder.class);
            int[] wh = new int[2];

            if (imageUrl.length() > 0) {
                // parseSize reads the picture size from the media data; wh[0] becomes the width
                // field and wh[1] the height field.
                wh = ImageSizeUtil.parseSize(completePuzzle.getData());
            }
            sb.append("\nvar photo = { \"url\":\"");
            sb.append(ub.build(imageUrl, true));
            sb.append("\",");

            sb.append("\"width\":");
            sb.append(wh[0]);

            sb.append(",\"height\":");
            sb.append(wh[1]);
            sb.append("};");

            sb.append(
                    "\nfunction afterBravo() { initPuzzlePhotoSwipe([photo]); };");
        }

        // Content texts 2 and 3 are appended without quotes, so each must already be a JavaScript
        // number; a null text would be written as the word null.
        sb.append("\nvar puzzle_original_width = ").append(
                poi.getContent(2).getText()).append(";\n");
        sb.append("var puzzle_original_height = ").append(
                poi.getContent(3).getText()).append(";\n");
        // The grid is fixed at 4 columns by 3 rows, which gives 12 pieces.
        sb.append("var puzzle_x = 4;\n");
        sb.append("var puzzle_y = 3;\n");


        // Fin du jeu
        sb.append("var hideStart = ");
        ContentItem startTimer = poi.getContent(1);
        // hideStart is true only when content slot 1 has no text; any non-empty text gives false.
        if (startTimer.getText() == null
                || startTimer.getText().length() == 0)
            sb.append("true");
        else
            sb.append("false");
        sb.append(";\n");

        return sb.toString();
    }

    public boolean canQuitWhilePlayingPuzzle(PoiItem poi, ObjectList objectList) {

        ResourceProvider resourceProvider = (ResourceProvider) objectList
                .findInstance(ResourceProvider.class);
        String value = resourceProvider
                .getString("jeu_puzzle_12.noQuitWhilePlaying");
        // Quitting is allowed unless the resource value is exactly "1"; a missing value or "0"
        // both allow it.
        return (value == null || !"1".equals(value));
    }

    public boolean hasPuzzleFlag(PoiItem poi, ObjectList objectList) {
        Session session = (Session) objectList.findInstance(Session.class);
        TourContext tourContext = session.getTourContext();
        // Returns false when no item is found for subject 321, slot 4, or when the item found is
        // not a BooleanItem.
        ContentItem item = TextSearchUtil.findContent(poi, tourContext, 321, 4);
        if (item == null || !(item instanceof BooleanItem)) {
            return false;
        }
        return ((BooleanItem) item).getValue();
    }

}
