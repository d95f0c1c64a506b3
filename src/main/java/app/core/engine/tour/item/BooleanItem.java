/*
 * Wraps a flag as a content item whose text is derived from it, while keeping the flag for typed
 * reads.
 */
package app.core.engine.tour.item;

/**
 * A yes/no slot of a POI; its text is "1" when set, "" when not.
 */
public class BooleanItem extends ContentItem {

    private final boolean value;

    public BooleanItem(boolean value) {
        super(value ? "1" : "");
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
