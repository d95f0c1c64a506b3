package com.briravio.android.gles;

import android.content.Context;
import android.opengl.GLSurfaceView;

import core.app.android.gps.GpsListener;
import core.app.model.data.map.storage.cache.MapDataCache;
import core.platform.player.MapModel;

import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL map library's renderer. The real one draws the map through a native object
 * (_cppPointer) that it makes on the first GL surface; there is no native library here, so no
 * native object is made, _cppPointer stays 0 and nothing is drawn. What the app builds on it still
 * works: a click on a map label opens the page getTootltipOnClickUrl gives for the POI, and a click
 * that carries a page ("action?query", as the AR view's label does) opens that page.
 */
public class GlesMapRenderer extends AGlesRenderer implements GLSurfaceView.Renderer {

    protected long _cppPointer;
    protected String _appName;
    protected Object _javaBridge;
    protected float _mapDpiRatio;
    protected GpsListener.SubscriptionCanceler _GpsSubscriptionCanceler;
    protected int _width, _height;

    public void init(AGlesRenderer.Host host, MapModel map, float dpiRatio, float dpiRatioFullRes, MapDataCache cache) {
        this.host = host;
        _mapDpiRatio = dpiRatio;
    }

    /**
     * Frames the whole map.
     */
    public void initMapCenter(MapModel map) {
    }

    /**
     * Makes the native object; none here.
     */
    public long initCppObject() {
        return 0;
    }

    public void onCppDestroy() {
        _cppPointer = 0;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        _width = width;
        _height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    public void onShowWindow(Context context) {
    }

    public void onHideWindow(Context context) {
    }

    /**
     * A message of the native map.
     */
    public void notifyMessage(String text) {
    }

    public void notifyPOIClick(String id, String title, int index) {
        String url = id.indexOf('?') != -1 ? id : getTootltipOnClickUrl(id);
        if (url.length() != 0) {
            host.go(url);
        }
    }

    public void setSvg(String svg) {
    }

    /**
     * The ids of the maps of the user interface.
     */
    public List<String> getMapIHMIds() {
        return Collections.emptyList();
    }

    /**
     * The page a click on a POI's label opens; "" opens none.
     */
    public String getTootltipOnClickUrl(String id) {
        return "";
    }

    public void forceViewOnTwoPointsWithBestDetails(float x1, float y1, float x2, float y2) {
        forceViewOnTwoPointsWithBestDetails(x1, y1, x2, y2, _width, _height, false);
    }

    /**
     * Frames the box of the two points on a view of width by height.
     */
    public void forceViewOnTwoPointsWithBestDetails(float x1, float y1, float x2, float y2, int width, int height, boolean animated) {
    }
}
