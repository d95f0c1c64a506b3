/*
 * Looks up PNG icons by key in one directory and decodes only their dimensions, never their
 * pixels. Renderers use an Icon's size to centre it on a point and its path or file URL to
 * reference the image. A new Icon is built on each lookup; nothing is cached.
 */
package platform.core.assets;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * The map's icons: the PNG images of a directory, each known by its file name without ".png"
 * (e.g. "cat.4" for cat.4.png).
 */
public class Repository {

    private final File directory;

    public Repository(File directory) {
        this.directory = directory;
    }

    /**
     * Null when there is no such icon.
     */
    public Icon getIcon(String key) {
        File file = new File(directory, key + ".png");
        // A directory or a missing file both give null, so callers can fall back to another key.
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds set, Android fills outWidth and outHeight without allocating a
        // bitmap, and sets them to -1 when the file cannot be decoded.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), size);
        return new Icon(file, size.outWidth, size.outHeight);
    }

    public static class Icon {

        private final File file;
        private final int width;
        private final int height;

        Icon(File file, int width, int height) {
            this.file = file;
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * The icon file's path, or its file: URL.
         */
        public String getPath(boolean url) {
            return url ? "file://" + file.getAbsolutePath() : file.getAbsolutePath();
        }
    }
}
