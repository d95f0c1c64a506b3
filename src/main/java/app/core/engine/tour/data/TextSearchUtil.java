/*
 * Finds the slot that a POI's layer gives to a (type, role) pair, and reads the content item or
 * parameter list held there. Every lookup goes through findSlot with a kind letter: 'c' for
 * content, 'p' for parameter lists and 'r' for reference lists. The id-based variants first turn
 * the POI id into its layer code through the context.
 */
package app.core.engine.tour.data;

import app.core.data.items.ParamList;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.engine.tour.item.ContentItem;
import app.core.server.item.layer.MapLayers;
import app.core.server.item.poi.PoiItem;

/**
 * Finds where a POI keeps a role of a page type: the slot that its layer gives to (type, role).
 * An index of -1 means none.
 */
public class TextSearchUtil {

    public static ContentItem findContent(PoiItem poi, TourContext context, int type, int role) {
        int slot = findIndex(poi.getCode(), context, type, role);
        // A slot of -1 becomes null here, so the POI is never asked for slot -1.
        return slot == -1 ? null : poi.getContent(slot);
    }

    public static ParamList findParamList(PoiItem poi, TourContext context, int type, int role) {
        int slot = findSlot('p', poi.getCode(), context, type, role);
        return slot == -1 ? null : poi.getParamList(slot);
    }

    /**
     * The content slot of the role for the POIs of the layer code.
     */
    public static int findIndex(int code, TourContext context, int type, int role) {
        return findSlot('c', code, context, type, role);
    }

    public static int findIndex(String poiId, TourContext context, int type, int role) {
        return findIndex(codeOf(poiId, context), context, type, role);
    }

    /**
     * The reference list slot of the role for the POIs of the layer code.
     */
    public static int findRefIndex(int code, TourContext context, int type, int role) {
        return findSlot('r', code, context, type, role);
    }

    public static int findRefIndex(String poiId, TourContext context, int type, int role) {
        return findRefIndex(codeOf(poiId, context), context, type, role);
    }

    private static int codeOf(String poiId, TourContext context) {
        try {
            return context.getPoi(poiId).getCode();
        } catch (TourException e) {
            // An unknown id becomes code -1 instead of an exception, and the layer lookup for -1
            // then decides the slot.
            return -1;
        }
    }

    private static int findSlot(char kind, int code, TourContext context, int type, int role) {
        // A null context gives no layer, and so slot -1, without touching any lookup.
        MapLayers layer = context == null ? null : context.getLayers().getLayer(code);
        // A missing layer or role -1 gives -1 directly; otherwise the layer maps the kind, type
        // and role to a slot.
        return layer == null || role == -1 ? -1 : layer.getSlot(kind, type, role);
    }
}
