/*
 * Immutable holder of one int, the content slot key returned by getContentKey.
 */
package app.core.platform.data.layer;

/**
 * A group of a layer: the content slot that holds the group's page.
 */
public class LayerGroup {

    private final int contentKey;

    public LayerGroup(int contentKey) {
        this.contentKey = contentKey;
    }

    public int getContentKey() {
        return contentKey;
    }
}
