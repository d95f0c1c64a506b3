/*
 * wrap returns the drawing unchanged, so callers produce the same SVG whether or not they go
 * through it.
 */
package platform.core.ui.map.cluster;

/**
 * Gathers the drawings of items that a map spreads out when they overlap; this map draws each one
 * where it lies.
 */
public class Clusterer {

    /**
     * The drawing of sub-item sub of an item, as the map shows it.
     */
    public String wrap(String itemId, int sub, String svg) {
        return svg;
    }
}
