package lib.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for the sketch library's image: a bitmap and its size.
 */
public class Sprite {

    public int width, height;
    public Bitmap bitmap;

    /**
     * A transparent image; format 2 is ARGB, the only one the app asks for.
     */
    public Sprite(int width, int height, int format) {
        this(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    public Sprite(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    /**
     * Draws the region (sx, sy, sw, sh) of src into the region (dx, dy, dw, dh) of this image,
     * scaled to fit.
     */
    public void copy(Sprite src, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh) {
        new Canvas(bitmap).drawBitmap(src.bitmap, new Rect(sx, sy, sx + sw, sy + sh),
                new Rect(dx, dy, dx + dw, dy + dh), new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
