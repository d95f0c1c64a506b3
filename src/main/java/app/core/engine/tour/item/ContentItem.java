/*
 * Immutable holder of one POI text slot, stored as given, null included.
 */
package app.core.engine.tour.item;

/**
 * A text slot of a POI.
 */
public class ContentItem {

    private final String text;

    public ContentItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
