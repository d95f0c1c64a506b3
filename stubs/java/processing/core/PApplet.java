package processing.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import lib.graphics.OffscreenCanvas;
import lib.graphics.Sprite;

/**
 * Stand-in for the Android sketch library's base activity, with its members under the short names
 * the app's sketch uses. The sketch draws full screen into a frame that a plain view shows: X0 runs
 * once when the activity is created, G for every frame while the activity is in front, D0 and F0
 * when the screen is touched and released (at s, t), k1 for a key (false: not handled, the activity
 * handles it), resumeCamera when the activity comes back after a pause, M0 when it is destroyed.
 */
public class PApplet extends Activity {

    /**
     * Each frame is posted 1000 / 30 = 33 ms after the previous G returns, so there are fewer than
     * 30 frames a second; Processing's default target is 60.
     */
    private static final int FRAME_RATE = 30;

    /**
     * The sketch's width and height.
     */
    public int q, r;
    /**
     * The display's width and height.
     */
    public int k, l;
    /**
     * Where the screen was last touched.
     */
    public int s, t;

    private final Handler loop = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private Canvas canvas;
    private View view;
    private int imageMode;
    private int fill, stroke;
    private boolean paused;

    private final Runnable nextFrame = new Runnable() {
        public void run() {
            G();
            view.invalidate();
            loop.postDelayed(this, 1000 / FRAME_RATE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        q = k = metrics.widthPixels;
        r = l = metrics.heightPixels;
        frame = Bitmap.createBitmap(q, r, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(frame);
        view = new View(this) {
            @Override
            protected void onDraw(Canvas screen) {
                screen.drawBitmap(frame, 0, 0, null);
            }
        };
        setContentView(view);
        X0();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            resumeCamera();
        }
        paused = false;
        if (!isFinishing()) {
            loop.post(nextFrame);
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        loop.removeCallbacks(nextFrame);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        M0();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        s = (int) event.getX();
        t = (int) event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            D0();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            F0();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return k1(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    public void X0() {
    }

    public void G() {
    }

    public void D0() {
    }

    public void F0() {
    }

    public boolean k1(int keyCode, KeyEvent event) {
        return false;
    }

    public void resumeCamera() {
    }

    /**
     * Stops the frames.
     */
    public void M0() {
        loop.removeCallbacks(nextFrame);
    }

    /**
     * Stops the frames and closes the activity.
     */
    public void E() {
        loop.removeCallbacks(nextFrame);
        finish();
    }

    /**
     * Fills the frame with a gray level (0 black, 255 white).
     */
    public void p(int gray) {
        canvas.drawColor(Color.rgb(gray, gray, gray));
    }

    /**
     * 3: b0 places images by their centre; 0: by their top left corner.
     */
    public void c0(int mode) {
        imageMode = mode;
    }

    public void j1(float size) {
        paint.setTextSize(size);
    }

    public void h1(float red, float green, float blue) {
        fill = Color.rgb((int) red, (int) green, (int) blue);
    }

    public void O(float red, float green, float blue) {
        stroke = Color.rgb((int) red, (int) green, (int) blue);
    }

    public int L0(float value) {
        return Math.round(value);
    }

    public int j(int value) {
        return Math.abs(value);
    }

    public float i(float value) {
        return Math.abs(value);
    }

    public float q0(float a, float b) {
        return Math.min(a, b);
    }

    public float J0(int value) {
        return value;
    }

    /**
     * The image of a file, or null when it cannot be read.
     */
    public Sprite k0(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : new Sprite(bitmap);
    }

    public OffscreenCanvas w(int width, int height) {
        return new OffscreenCanvas(width, height);
    }

    /**
     * Draws an image into the frame, scaled to w by h.
     */
    public void b0(Sprite image, int x, int y, int w, int h) {
        float left = imageMode == 3 ? x - w / 2f : x;
        float top = imageMode == 3 ? y - h / 2f : y;
        canvas.drawBitmap(image.bitmap, null, new RectF(left, top, left + w, top + h), paint);
    }

    public void Q0(String text) {
        System.out.println(text);
    }
}
