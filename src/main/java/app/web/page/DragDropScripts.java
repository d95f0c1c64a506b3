package app.web.page;

import app.core.Session;
import app.core.server.url.UrlBuilder;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.core.engine.tour.data.TextSearchUtil;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.engine.tour.item.BooleanItem;
import app.core.engine.tour.item.ContentItem;
import app.core.server.item.poi.PoiItem;
import app.core.tour.model.PoiList;
import app.core.engine.tour.media.ImageSizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the page-side variables and inline styles for the drag & drop game from the data of a
 * POI.
 */
public abstract class DragDropScripts extends DiaporamaHelper {

    /**
     * Returns the pieces in the order of the POI's reference list. References whose lookup fails
     * are skipped, so the result can be shorter than the list. No references gives an empty list.
     */
    public List<PoiItem> collectPieces(PoiItem poi, ObjectList objectList) {
        ArrayList<PoiItem> pieces = new ArrayList<>();
        Session session = (Session) objectList.findInstance(Session.class);
        TourContext tourContext = session.getTourContext();

        // Récupérer les morceaux associés avec l'id technique
        int techId = TextSearchUtil.findRefIndex(poi.getId(), tourContext, 333, 2);
        PoiList refs = poi.getRefList(techId);

        if (refs != null && refs.size() != 0) {
            for (int i=0; i < refs.size() ; i++) {
                String ref = refs.get(i).getId();
                try {
                    PoiItem piece = tourContext.getPoi(ref);

                    pieces.add(piece);
                } catch (TourException e) {
                    // Could complain here...
                }
            }
        }
        return pieces;
    }

    /**
     * Build a Javascript code snippet defining variables needed by the javascript side of
     * the drag & drop jeu. This uses information from the POI so the associated page
     * must know how to use this variables.
     * @param poi POI to read out data from.
     * @param imageWidth Int Image's width in pixels
     * @param pieces List of PoiItem objects (one for each piece)
     * @param initialImageUrl The starting image's URL or null if there isn't one
     */
    public String buildDragDropScript(PoiItem poi, int imageWidth, List<PoiItem> pieces,
                               String initialImageUrl,int[] imageSize, ObjectList objectList) {
        // The starting image (may be null)
        UrlBuilder ub = (UrlBuilder) objectList.findInstance(UrlBuilder.class);
        StringBuffer sb = new StringBuffer();

        // The photo variable is written only when a starting image is given, and then imageSize
        // needs at least two entries: width, then height.
        if (initialImageUrl  != null) {
            // Build initial image URL
            String initialImageEncodedUrl = ub.build(initialImageUrl ,true);
            sb.append("var photo = { \"url\":\"" + initialImageEncodedUrl + "\", "
                    + "\"width\":" + imageSize[0] + ", \"height\":" + imageSize[1] + "};");
        }

        // Number of pieces
        sb.append("\nvar numPieces = ").append(pieces.size()).append(";\n");

        // Complete picture's initial width
        sb.append("var initial_image_size_width=").append(imageWidth).append(";\n");

        // Pieces
        sb.append("var ref_pos = [ ");
        Session session = (Session) objectList.findInstance(Session.class);
        TourContext tourContext = session.getTourContext();

        for (PoiItem piece : pieces) {
            // The coordinate texts are written unquoted, so each must already be a JavaScript
            // number.
            ContentItem xItem = TextSearchUtil.findContent(piece, tourContext, 334, 1);
            ContentItem yItem = TextSearchUtil.findContent(piece, tourContext, 334, 2);

            sb.append("[").append(xItem.getText()).append(",").append(yItem.getText()).append("],");
        }
        // Drops the comma after the last piece: "[ [10,20],[30,40]," becomes "[ [10,20],[30,40]".
        // With no pieces it drops the space after "[" instead, and the result is still "[ ];".
        sb.deleteCharAt(sb.length()-1);
        sb.append(" ];\n");

        // End content
        sb.append("var hideStart = ");
        // The start is hidden when content slot 1 holds no text, and shown as soon as it holds any
        // text.
        ContentItem startTimer = poi.getContent(1);
        if (startTimer.getText() == null || startTimer.getText().length() == 0)
            sb.append("true");
        else
            sb.append("false");
        sb.append(";\n");

        return sb.toString();
    }

    public String photoUrl(UrlBuilder urlBuilder, PoiItem poi) {
        return urlBuilder.build(poi.getMedia(1).getFileName(), true);
    }

    /**
     * Builds a CSS width and height from the size descriptor of the piece's first media.
     */
    public String sizeStyle(PoiItem piece) {
        int[] dimensions = ImageSizeUtil.parseSize(piece.getMedia(1).getData());

        return "width:" + dimensions[0] + "px;height:" + dimensions[1] + "px;";
    }

    /**
     * Widest piece plus 15 px: widths 120 and 80 give "width:135px;". An empty list gives -1 + 15,
     * so "width:14px;".
     */
    public String maxWidthStyle(List<PoiItem> pieces) {
        int maxWidth = -1;
        for (PoiItem piece : pieces) {
            int[] dimensions = ImageSizeUtil.parseSize(piece.getMedia(1).getData());
            if (dimensions[0] > maxWidth) {
                maxWidth = dimensions[0];
            }
        }

        maxWidth += 15;

        return "width:" + maxWidth + "px;";
    }

    /**
     * Quitting is refused only when the resource is exactly "1". A missing value or any other
     * value allows it.
     */
    public boolean canQuitWhilePlaying(PoiItem poi, ObjectList objectList) {

        ResourceProvider resourceProvider = (ResourceProvider) objectList.findInstance(ResourceProvider.class);
        String value = resourceProvider.getString("jeu_drag_drop.noQuitWhilePlaying");
        return (value == null || !"1".equals(value));
    }

    public boolean hasDragFlag(PoiItem poi, ObjectList objectList) {
        Session session = (Session) objectList.findInstance(Session.class);
        TourContext tourContext = session.getTourContext();
        ContentItem item = TextSearchUtil.findContent(poi, tourContext, 333, 4);
        // A missing item or one that is not a BooleanItem counts as unset.
        if (item == null || !(item instanceof BooleanItem)) {
            return false;
        }
        return ((BooleanItem) item).getValue();
    }

}
