/*
 * Reads a '|'-separated list of legends, matched to the images by position; any value parses.
 */
package app.model.movie.parts;

/**
 * The legends of the images of a slideshow, in the same order.
 */
public class LegendsComponent extends ArchiveComponent {

    private String[] legends;

    public LegendsComponent(String paramName, boolean optional) {
        super(paramName, optional);
    }

    @Override
    public boolean parse(String value) {
        legends = split(value);
        return true;
    }

    public int size() {
        return legends.length;
    }

    /**
     * Null past the last legend.
     */
    public String get(int i) {
        // A shorter legend list leaves the later images with null, e.g. two legends give null for
        // image 2.
        return i < legends.length ? legends[i] : null;
    }
}
