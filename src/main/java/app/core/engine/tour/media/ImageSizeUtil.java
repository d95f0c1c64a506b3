/*
 * Splits a size descriptor at its first 'x' or 'X' and parses both sides as integers.
 */
package app.core.engine.tour.media;

/**
 * Reads an image size descriptor "WxH" (e.g. "640x480").
 */
public class ImageSizeUtil {

    /**
     * {width, height}; {0, 0} when the descriptor is not one.
     */
    public static int[] parseSize(String descriptor) {
        if (descriptor == null) {
            return new int[2];
        }
        // Lowercasing lets "640X480" split too. With no x, x is -1 and substring(0, -1) throws,
        // which the catch turns into {0, 0}.
        int x = descriptor.toLowerCase().indexOf('x');
        try {
            // Both parts are trimmed, so " 640 x 480 " gives {640, 480}, while "axb" gives {0, 0}.
            return new int[] {Integer.parseInt(descriptor.substring(0, x).trim()),
                    Integer.parseInt(descriptor.substring(x + 1).trim())};
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            return new int[2];
        }
    }
}
