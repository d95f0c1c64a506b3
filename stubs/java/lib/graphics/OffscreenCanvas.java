package lib.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Stand-in for the sketch library's offscreen drawing surface: an image drawn on between beginDraw
 * and endDraw.
 */
public class OffscreenCanvas extends Sprite {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Canvas canvas;
    private int imageMode;

    public OffscreenCanvas(int width, int height) {
        super(width, height, 2);
    }

    public void beginDraw() {
        canvas = new Canvas(bitmap);
    }

    public void endDraw() {
        canvas = null;
    }

    /**
     * Undoes every translate and rotate.
     */
    public void reset() {
        canvas.setMatrix(null);
    }

    public void background(int gray) {
        canvas.drawColor(Color.rgb(gray, gray, gray));
    }

    /**
     * 3: drawImage places images by their centre; 0: by their top left corner.
     */
    public void imageMode(int mode) {
        imageMode = mode;
    }

    public void drawImage(Sprite image, int x, int y, int w, int h) {
        float left = imageMode == 3 ? x - w / 2f : x;
        float top = imageMode == 3 ? y - h / 2f : y;
        canvas.drawBitmap(image.bitmap, null, new RectF(left, top, left + w, top + h), paint);
    }

    public void pushMatrix() {
        canvas.save();
    }

    public void popMatrix() {
        canvas.restore();
    }

    public void translate(float x, float y) {
        canvas.translate(x, y);
    }

    public void rotate(float radians) {
        canvas.rotate((float) Math.toDegrees(radians));
    }
}
