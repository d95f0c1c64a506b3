/*
 * Picks the image size of a slideshow from its size parameter; a value that is not a String is
 * passed to the parser as null.
 */
package app.core.runtime.images;

import app.core.engine.tour.media.ImageSizeUtil;
import app.model.movie.DiaporamaArchive;

/**
 * The size of the images of a slideshow: its "size" parameter ("WxH"), 640x480 when it has none.
 */
public class ImageDims {

    public static int[] getDimensions(DiaporamaArchive archive) {
        Object size = archive.getParam("size");
        int[] dims = ImageSizeUtil.parseSize(size instanceof String ? (String) size : null);
        // Both parsed values must be positive, otherwise a new default array is returned: a parsed
        // {0, 600} gives {640, 480}.
        return dims[0] > 0 && dims[1] > 0 ? dims : new int[] {640, 480};
    }
}
