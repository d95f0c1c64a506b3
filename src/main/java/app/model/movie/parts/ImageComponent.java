/*
 * Reads a '|'-separated list of image names and keeps them in order for size and iteration; any
 * value parses.
 */
package app.model.movie.parts;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The images of a slideshow: files of the content package.
 */
public class ImageComponent extends ArchiveComponent {

    private List<String> images;

    public ImageComponent(String paramName, boolean optional) {
        super(paramName, optional);
    }

    @Override
    public boolean parse(String value) {
        images = Arrays.asList(split(value));
        return true;
    }

    /**
     * Only valid after parse; before it, the list is null.
     */
    public int size() {
        return images.size();
    }

    public Iterator values() {
        return images.iterator();
    }
}
