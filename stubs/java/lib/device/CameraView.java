package lib.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lib.graphics.Dimension;
import lib.graphics.Sprite;

import processing.core.PApplet;

/**
 * Stand-in for the sketch library's camera, as an image of its preview. There is no camera here:
 * the preview is black, the lens sees 60 degrees across, narrowed by the zoom, and a photo is the
 * preview with the overlay drawn where it was placed, saved as a JPEG in the app's pictures folder
 * and handed to the sketch (a PhotoSaveCallback).
 */
public class CameraView extends Sprite {

    private static final double VIEW_ANGLE = 60;
    private static final int MAX_ZOOM = 30;

    /**
     * What a sketch that owns a camera does when its activity comes back.
     */
    public interface CameraCallback {
        void resumeCamera();
    }

    public interface PhotoSaveCallback {
        void onPhotoSaved(String path);
    }

    private PApplet applet;
    private String photoPrefix = "IMG";
    private boolean running;
    private int zoom;
    private Sprite overlay;
    private double overlayX, overlayY;

    public CameraView(PApplet applet, int width, int height, int framesPerSecond) {
        super(width, height, 2);
        this.applet = applet;
        bitmap.eraseColor(Color.BLACK);
    }

    public void setPhotoPrefix(String prefix) {
        photoPrefix = prefix;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    public void dispose() {
        running = false;
        applet = null;
        overlay = null;
    }

    public void zoomIn(int steps) {
        zoom = Math.min(MAX_ZOOM, zoom + steps);
    }

    public void zoomOut(int steps) {
        zoom = Math.max(0, zoom - steps);
    }

    /**
     * The horizontal angle the preview shows, in degrees: 60 without zoom, each zoom step adding a
     * tenth to the magnification.
     */
    public double getViewAngle() {
        return Math.toDegrees(2 * Math.atan(Math.tan(Math.toRadians(VIEW_ANGLE / 2)) / (1 + zoom / 10.0)));
    }

    public float getAspectRatio() {
        return (float) width / height;
    }

    /**
     * Photos are taken at the preview's size.
     */
    public Dimension getPictureSize() {
        return new Dimension(width, height);
    }

    public Dimension getPreviewSize() {
        return new Dimension(width, height);
    }

    /**
     * The image drawn over the photos, centred where setOverlayCenter puts it (preview pixels).
     */
    public void setOverlay(Sprite overlay) {
        this.overlay = overlay;
        overlayX = width / 2.0;
        overlayY = height / 2.0;
    }

    public void setOverlayCenter(double x, double y) {
        overlayX = x;
        overlayY = y;
    }

    /**
     * Saves a photo, then gives its path to the sketch; nothing is saved while the camera is stopped.
     */
    public void takePicture() {
        if (!running) {
            return;
        }
        Bitmap photo = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (overlay != null) {
            float left = (float) (overlayX - overlay.width / 2.0);
            float top = (float) (overlayY - overlay.height / 2.0);
            new Canvas(photo).drawBitmap(overlay.bitmap, null,
                    new RectF(left, top, left + overlay.width, top + overlay.height), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        File file = new File(applet.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                photoPrefix + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            applet.Q0("the photo could not be saved: " + e);
            return;
        }
        if (applet instanceof PhotoSaveCallback) {
            ((PhotoSaveCallback) applet).onPhotoSaved(file.getPath());
        }
    }
}
