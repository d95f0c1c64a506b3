package lib.graphics;

/**
 * Stand-in for the sketch library's size type, and its release of an image's memory.
 */
public class Dimension {

    public int width, height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Frees the pixels of an image (a Sprite, a canvas or a camera view); it is not drawn after.
     */
    public static void release(Object image) {
        if (image instanceof Sprite) {
            ((Sprite) image).bitmap.recycle();
        }
    }
}
