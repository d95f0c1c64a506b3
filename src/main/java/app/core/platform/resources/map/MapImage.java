/*
 * Holds the finished SVG text of one map drawing, which is passed on unchanged to whatever writes
 * the response.
 */
package app.core.platform.resources.map;

/**
 * A drawing of a map view: an SVG document.
 */
public class MapImage {

    private final String svg;

    public MapImage(String svg) {
        this.svg = svg;
    }

    public String getSvg() {
        return svg;
    }
}
