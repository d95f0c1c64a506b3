/*
 * Maps a page-type role to a content slot through the layers and reads the POI's text there,
 * falling back to the language bundles.
 */
package app.request.item;

import app.core.engine.tour.item.ContentItem;
import app.core.server.item.layer.MapLayers;
import app.core.server.item.poi.PoiItem;
import app.text.Messages;

/**
 * Finds a text of a POI by the role its page type gives it, e.g. the answers and messages of a
 * quiz.
 */
public class MessageLookup {

    /**
     * The text of the content slot that the layer gives to the role of the page type; when the POI
     * has none, the text of the language bundles under fallbackKey; null when neither has one.
     */
    public static String lookup(PoiItem poi, MapLayers layers, int type, int role, String fallbackKey) {
        // Without layers the slot is -1, which skips the POI's content and goes straight to the
        // bundles.
        int slot = layers == null ? -1 : layers.getSlot('c', type, role);
        ContentItem content = slot == -1 ? null : poi.getContent(slot);
        if (content != null && content.getText() != null && content.getText().length() != 0) {
            return content.getText();
        }
        String text = Messages.get(fallbackKey);
        // Messages.get returns the key itself when there is no text, so an unchanged key means no
        // translation and gives null.
        return text.equals(fallbackKey) ? null : text;
    }
}
