/*
 * Each key is a bare Object, so it can be matched only by identity through these constants, never
 * by an equal value.
 */
package platform.core.ui.map.items;

/**
 * Keys, in the map of the drawing's state, of the selected POI and of the POI showing its tooltip.
 */
public final class ItemSelection {

    public static final Object SELECTED_ID = new Object();

    public static final Object TOOLTIP_ID = new Object();

    private ItemSelection() {
    }
}
