/*
 * Overlays an OpenGL map renderer on a live camera preview to build an augmented-reality view
 * driven by the accelerometer, magnetometer and GPS. The constructor stacks a camera preview and a
 * translucent GL surface, adds an overlay button after a delay, registers for sensor events and
 * sets up the ArRenderer, whose native object is created through initCppObject. Each sensor event
 * smooths the readings, builds a rotation matrix and pushes it to the native object, and each
 * location update sends the position; both then request a frame, because the GL surface renders
 * only on demand. The renderer calls back through notifyMessage, which starts and stops the
 * camera, and through notifyPOIClick, which loads a POI label into the overlay button via
 * buttonHandler. hide stops GPS, sensors and camera and pauses rendering, while show only re-shows
 * the renderer window and restarts a preview that still exists.
 */
package com.briravio.android.gles;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import core.platform.player.MapModel;
import core.app.android.gps.GpsListener;
import core.app.android.view.AGlesSvgView;
import core.app.android.view.GlesSurfaceView;
import core.app.android.view.TextLoadListener;
import core.app.android.view.TextLoader;
import core.app.model.PoiFilter;
import app.core.ServiceKeys;
import app.core.Session;
import core.app.model.data.map.storage.cache.MapDataCache;
import app.core.data.tour.TourException;
import app.core.data.tour.TourContext;
import core.app.model.map.MapServiceKeys;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AugmentedRealityGlView extends AGlesSvgView implements SensorEventListener, Camera.AutoFocusCallback, GpsListener {
    /**
     * Map renderer for the AR view: it turns map properties into a flag word for the native AR
     * object and sends POI clicks with the "arcctt:" prefix to the overlay button instead of the
     * base handling.
     */
    public class ArRenderer extends GlesMapRenderer {
        /**
         * Bit set filled by init from map properties and passed as flags by initCppObject.
         */
        public int renderFlags = 0;

        /**
         * Callers in this class treat 0 as "no native object yet" and skip every native call in
         * that case.
         */
        public long getCppPointer() {
            return this._cppPointer;
        }

        @Override
        public void init(AGlesRenderer.Host host, MapModel mapConstants, float dpiRatio, float dpiRatioFullRes, MapDataCache mapDataCache) {
            super.init(host, mapConstants, dpiRatio, dpiRatioFullRes, mapDataCache);
            // Reset first so that calling init again does not keep bits from a previous map.
            this.renderFlags = 0;
            // Bit 1 is set only when firstMapViewWithBigScale is TRUE in any letter case, and bit
            // 8 only when zoomAccordingToSpeed is TRUE. Bit 2 has the opposite sense: it is set
            // when enableRefocusButton is missing or is anything other than TRUE. Example:
            // bigScale "true", no refocus property and zoom "false" give 1 | 2 = 3.
            String bigScale = mapConstants.getProperty("firstMapViewWithBigScale");
            if (bigScale != null && bigScale.equalsIgnoreCase("TRUE")) {
                this.renderFlags |= 1;
            }
            String refocusButton = mapConstants.getProperty("enableRefocusButton");
            if (refocusButton == null || !refocusButton.equalsIgnoreCase("TRUE")) {
                this.renderFlags |= 2;
            }
            String zoomBySpeed = mapConstants.getProperty("zoomAccordingToSpeed");
            if (zoomBySpeed != null && zoomBySpeed.equalsIgnoreCase("TRUE")) {
                this.renderFlags |= 8;
            }
            initMapCenter(mapConstants);
        }

        @Override
        public long initCppObject() {
            // The vertical layout is requested only when Camera has no setDisplayOrientation
            // method and the main app is not landscape. This is the same rule the overlay handler
            // uses to pick VerticalButton, and it is passed to native code as 1 or 0.
            boolean verticalLayout = AugmentedRealityGlView.getDisplayOrientationMethod() == null && !AugmentedRealityGlView.this.mainAppIsLandscape;
            return AugmentedRealityGlView.nativeARViewInit(AugmentedRealityGlView.this.mapKey, this._appName, this._javaBridge, this._mapDpiRatio, this.renderFlags, verticalLayout ? 1 : 0);
        }

        @Override
        public void onCppDestroy() {
            // Cancels the base renderer's GPS subscription, passing the outer view as the
            // listener, before the base class tears down the native object. Nulling the field
            // keeps a second destroy from cancelling twice.
            if (this._GpsSubscriptionCanceler != null) {
                this._GpsSubscriptionCanceler.cancel(AugmentedRealityGlView.this);
                this._GpsSubscriptionCanceler = null;
            }
            super.onCppDestroy();
        }

        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
            super.onSurfaceCreated(gl10, eglConfig);
            // Runs after the base class has handled the new surface, so the renderer window is
            // shown with the GL state the base prepared.
            onShowWindow(AugmentedRealityGlView.this.getContext());
        }

        @Override
        public void notifyMessage(String text) {
            // The text is only posted to cameraHandler here, so the camera calls run on that
            // handler's thread rather than on whatever thread calls this method.
            Message message = Message.obtain();
            message.getData().putString("p", text);
            AugmentedRealityGlView.this.cameraHandler.sendMessage(message);
        }

        @Override
        public synchronized void notifyPOIClick(String id, String title, int index) {
            // Ids prefixed "arcctt:" (7 characters) lose the prefix, and the rest goes to
            // requestPoiInfo; for example "arcctt:42:3" becomes "42:3". Such clicks are dropped
            // until the delayed handler has created the overlay button. Every other id takes the
            // base renderer's path.
            if (id.startsWith("arcctt:")) {
                if (AugmentedRealityGlView.this.overlayButton != null) {
                    AugmentedRealityGlView.this.requestPoiInfo(id.substring(7));
                }
            } else {
                super.notifyPOIClick(id, title, index);
            }
        }
    }
    /**
     * SurfaceView that owns the device camera. It opens the camera when its surface is created,
     * configures and starts the preview once the surface size is known, and releases the camera
     * when the surface is destroyed.
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        /**
         * Null whenever opening failed or the camera was released. Each use checks it first or
         * runs inside a catch.
         */
        public Camera camera = null;
        public SurfaceHolder holder;

        public CameraPreview(Context context) {
            super(context);
            this.holder = getHolder();
            this.holder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS is the surface type camera previews use on older Android.
            this.holder.setFormat(PixelFormat.TRANSLUCENT);
            this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            this.holder.setKeepScreenOn(true);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // surfaceChanged can follow a failed open in surfaceCreated, and with no camera there
            // is nothing to configure or start.
            if (this.camera == null) {
                return;
            }
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                float ratioWidth;
                float ratioHeight;
                // When the orientation method exists, the preview will be rotated, so the
                // surface's sides are swapped before the aspect ratios are compared. Example: a
                // 480x800 surface gives 800/480 = 1.667, which matches an 800x480 preview size
                // within the 0.09 tolerance but not 640x480 (1.333).
                if (AugmentedRealityGlView.getDisplayOrientationMethod() != null) {
                    ratioWidth = height;
                    ratioHeight = width;
                } else {
                    ratioWidth = width;
                    ratioHeight = height;
                }
                float ratio = ratioWidth / ratioHeight;
                // pick the last supported preview size whose aspect ratio matches the surface
                List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
                // If no supported size is within tolerance, the loop finds no match and the camera
                // keeps its current preview size.
                for (int index = supportedPreviewSizes.size() - 1; index >= 0; index--) {
                    Camera.Size previewSize = supportedPreviewSizes.get(index);
                    if (Math.abs(ratio - (((float) previewSize.width) / ((float) previewSize.height))) < 0.09) {
                        parameters.setPreviewSize(previewSize.width, previewSize.height);
                        break;
                    }
                }
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                this.camera.setParameters(parameters);
                if (AugmentedRealityGlView.getDisplayOrientationMethod() != null) {
                    // getCameraDisplayOrientation returns degrees for camera 0, or 90 when camera
                    // info cannot be read. The value is applied through the reflected Method.
                    AugmentedRealityGlView.getDisplayOrientationMethod().invoke(this.camera, AugmentedRealityGlView.getCameraDisplayOrientation(AugmentedRealityGlView.this.activity, 0, this.camera));
                }
                AugmentedRealityGlView.setDisplayOrientationMethod(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.camera != null) {
                this.camera.startPreview();
                // The outer view receives the autofocus result, and its onAutoFocus ignores it.
                this.camera.autoFocus(AugmentedRealityGlView.this);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                // A camera left over from an earlier surface is stopped and released before a new
                // one is opened, so this view holds only one camera handle.
                if (this.camera != null) {
                    try {
                        this.camera.stopPreview();
                        this.camera.release();
                    } catch (Exception ignored) {
                    }
                    this.camera = null;
                }
                // Camera.open() with no argument opens the first back-facing camera. The preview
                // display is attached here, but the preview starts only in surfaceChanged, once
                // the size is known.
                this.camera = Camera.open();
                this.camera.setPreviewDisplay(surfaceHolder);
            } catch (Exception e) {
                // On any failure the partly set-up camera is released and the field is left null,
                // so surfaceChanged and the handlers leave it alone.
                try {
                    if (this.camera != null) {
                        try {
                            this.camera.stopPreview();
                            this.camera.release();
                        } catch (Exception ignored) {
                        }
                        this.camera = null;
                    }
                } catch (Exception releaseError) {
                    releaseError.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            try {
                if (this.camera != null) {
                    // stopPreview and release each have their own catch, so release still runs
                    // when stopPreview throws.
                    try {
                        this.camera.stopPreview();
                    } catch (Exception ignored) {
                    }
                    try {
                        this.camera.release();
                    } catch (Exception ignored) {
                    }
                    this.camera = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public Sensor accelerometer;
    public Activity activity;
    /**
     * Ring buffer of the last 14 accelerometer samples, indexed [axis][slot].
     */
    public float[][] accelHistory = new float[3][14];
    /**
     * Count of accelerometer samples received so far; the write slot is this value modulo 14.
     */
    public int accelIndex = 0;
    public float[][] magnetHistory = new float[3][14];
    public Handler buttonHandler;
    public Handler cameraHandler;
    public CameraPreview cameraView = null;
    /**
     * Smoothed unit gravity vector, seeded to (0, 0, 1) in the constructor.
     */
    public float[] gravity = new float[3];
    public GlesSurfaceView glSurfaceView = null;
    /**
     * True when the display's rotation-0 orientation is landscape; it selects the axis mapping
     * that onSensorChanged sends to native code.
     */
    public boolean isLandscapeDisplay;
    public Sensor magnetometer;
    public int magnetIndex = 0;
    /**
     * Smoothed unit magnetic-field vector, seeded to (0, 1, 0) in the constructor.
     */
    public float[] magneticField = new float[3];
    public Button overlayButton;
    /**
     * Page link for the POI currently shown in the overlay button, or null when the POI filter
     * rejects it; button clicks use it.
     */
    public String poiPageUrl;
    public ArRenderer renderer = null;
    /**
     * 3x3 rotation matrix in row-major order, filled by SensorManager.getRotationMatrix.
     */
    public float[] rotationMatrix = new float[9];
    /**
     * Reflected Camera.setDisplayOrientation(int), shared by all instances. It stays null where
     * the lookup fails, and the layout, preview-size and native vertical-flag choices branch on
     * that.
     */
    public static Method setDisplayOrientationMethod;
    /**
     * Set through setMainAppIsLandscape; when true it forces the horizontal overlay layout and a
     * vertical flag of 0.
     */
    public boolean mainAppIsLandscape = false;
    /**
     * Map key taken from mapConstants in the constructor and passed to nativeARViewInit.
     */
    public String mapKey = "";
    public String mapName;
    public boolean wasVisible = false;
    /**
     * Canceler handed over by the GPS source through setSubscriptionCanceler; hide uses it to stop
     * location updates.
     */
    public GpsListener.SubscriptionCanceler subscriptionCanceler;
    /**
     * Session from the registry, read by resolvePoiPageUrl for the POI filter and the tour
     * context.
     */
    public Session session;

    /**
     * The context is cast to both Activity and AGlesRenderer.Host, so it must be both. The
     * registry must hold the map data cache and the session.
     */
    public AugmentedRealityGlView(Context context, MapModel mapConstants, float mapDpiRatio, float mapDpiRatioFullRes, web.server.Context registry) {
        super(context);
        this.activity = (Activity) context;
        // The orientation method is looked up only while the shared static is still null, and any
        // lookup failure leaves it null.
        if (setDisplayOrientationMethod == null) {
            try {
                setDisplayOrientationMethod = Camera.class.getMethod("setDisplayOrientation", Integer.TYPE);
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        }
        Display defaultDisplay = this.activity.getWindowManager().getDefaultDisplay();
        int screenOrientation = getScreenOrientation(defaultDisplay);
        // The value -50 marks "no rotation read yet". getRotation is tried first, and
        // getOrientation only when that lookup or call failed.
        int rotation = -50;
        try {
            Method method = defaultDisplay.getClass().getMethod("getRotation", new Class[0]);
            if (method != null) {
                rotation = ((Integer) method.invoke(defaultDisplay, new Object[0])).intValue();
            }
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        if (rotation == -50) {
            try {
                Method method = defaultDisplay.getClass().getMethod("getOrientation", new Class[0]);
                if (method != null) {
                    rotation = ((Integer) method.invoke(defaultDisplay, new Object[0])).intValue();
                }
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        // Each of the four cases means the display is landscape at rotation 0: it is landscape at
        // 0 or 180 degrees, or portrait when turned 90 or 270 degrees. Example: an 800x480 display
        // at ROTATION_0 gives true, and a 480x800 display at ROTATION_0 gives false. A square
        // display, or a rotation still at -50, gives false.
        boolean landscapeUpright = screenOrientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_0;
        boolean landscapeFlipped = screenOrientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_180;
        boolean portraitLeft = screenOrientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_90;
        boolean portraitRight = screenOrientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_270;
        this.isLandscapeDisplay = landscapeUpright || landscapeFlipped || portraitLeft || portraitRight;
        this.cameraHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                String text = message.getData().getString("p");
                // Only texts beginning with "arcamstart" or "arcamstop" act, and any other text is
                // ignored. A null camera throws inside the try and is swallowed.
                if (text.startsWith("arcamstart")) {
                    try {
                        if (AugmentedRealityGlView.this.cameraView != null) {
                            AugmentedRealityGlView.this.cameraView.camera.startPreview();
                        }
                    } catch (Exception ignored) {
                    }
                } else if (text.startsWith("arcamstop")) {
                    try {
                        if (AugmentedRealityGlView.this.cameraView != null) {
                            AugmentedRealityGlView.this.cameraView.camera.stopPreview();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        this.buttonHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Messages that arrive before the delayed handler has created the overlay button
                // are dropped.
                if (AugmentedRealityGlView.this.overlayButton == null) {
                    return;
                }
                String text = message.getData().getString("p");
                // Null or empty text makes the button INVISIBLE, which keeps its layout space. Any
                // other text shows it with a leading space.
                if (text != null && text.length() != 0) {
                    AugmentedRealityGlView.this.overlayButton.setText(" " + text);
                    AugmentedRealityGlView.this.overlayButton.setVisibility(View.VISIBLE);
                } else {
                    AugmentedRealityGlView.this.overlayButton.setVisibility(View.INVISIBLE);
                }
            }
        };
        // mapKey is later read by initCppObject for nativeARViewInit.
        this.mapKey = mapConstants.getMapKey();
        this.mapName = mapConstants.getMapName();
        this.cameraView = new CameraPreview(context);
        // The camera preview is added first. The GL surface is then inserted at child index 0,
        // ahead of the preview in child order, and the overlay layout is appended later by the
        // handler.
        addView(this.cameraView);
        this.glSurfaceView = new GlesSurfaceView(context);
        this.renderer = createRenderer();
        // init runs before setRenderer, which starts the rendering thread, so renderFlags and the
        // map centre are in place before any GL callback.
        this.renderer.init((AGlesRenderer.Host) context, mapConstants, mapDpiRatio, mapDpiRatioFullRes, (MapDataCache) registry.get(MapServiceKeys.DATA_CACHE));
        this.session = (Session) registry.get(ServiceKeys.SESSION);
        // Requests 8 bits for each of red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil, together with a translucent surface format, so the GL surface can hold
        // transparent pixels.
        this.glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        addView(this.glSurfaceView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.glSurfaceView.setRenderer(this.renderer);
        // Frames are drawn only when sensor or location updates call requestRender.
        this.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Builds the overlay layout and button when the delayed empty message arrives, on the
        // thread that created this handler.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                RelativeLayout relativeLayout = new RelativeLayout(AugmentedRealityGlView.this.getContext());
                // Same vertical rule as initCppObject: there must be no orientation method, and
                // the main app must not be landscape.
                boolean vertical = AugmentedRealityGlView.getDisplayOrientationMethod() == null;
                if (AugmentedRealityGlView.this.mainAppIsLandscape) {
                    vertical = false;
                }
                if (vertical) {
                    // The vertical layout uses a VerticalButton centred vertically with an
                    // 82 px left inset, in opaque blue.
                    AugmentedRealityGlView.this.overlayButton = new VerticalButton(AugmentedRealityGlView.this.getContext());
                    AugmentedRealityGlView.this.overlayButton.setText("test text");
                    AugmentedRealityGlView.this.overlayButton.setTextSize(25.0f);
                    AugmentedRealityGlView.this.overlayButton.setTextColor(Color.BLUE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    AugmentedRealityGlView.this.overlayButton.setPadding(20, 20, 20, 20);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    AugmentedRealityGlView.this.overlayButton.setVisibility(View.INVISIBLE);
                    relativeLayout.addView(AugmentedRealityGlView.this.overlayButton, layoutParams);
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    relativeLayout.setPadding(82, 0, 0, 0);
                    AugmentedRealityGlView.this.addView(relativeLayout, frameParams);
                    relativeLayout.setVisibility(View.VISIBLE);
                    if (AugmentedRealityGlView.this.overlayButton != null) {
                        AugmentedRealityGlView.this.overlayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (AugmentedRealityGlView.this.poiPageUrl != null) {
                                    // poiPageUrl already holds the "getInfoFoi?id=" form, so the click
                                    // goes to the base renderer. It is null when the POI was
                                    // filtered out, and then the click does nothing.
                                    AugmentedRealityGlView.this.renderer.notifyPOIClick(AugmentedRealityGlView.this.poiPageUrl, null, 0);
                                }
                            }
                        });
                        return;
                    }
                    return;
                }
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                relativeLayout.setPadding(0, 82, 0, 0);
                // The alpha byte of this color is zero, so the layout's background is fully
                // transparent.
                relativeLayout.setBackgroundColor(16777215);
                AugmentedRealityGlView.this.addView(relativeLayout, frameParams);
                AugmentedRealityGlView.this.overlayButton = new Button(AugmentedRealityGlView.this.getContext());
                AugmentedRealityGlView.this.overlayButton.setText("test text");
                AugmentedRealityGlView.this.overlayButton.setTextSize(37.5f);
                AugmentedRealityGlView.this.overlayButton.setTextColor(Color.WHITE);
                // Uses getWidth() at the moment the message runs; the width is not recomputed if
                // the view is resized later.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AugmentedRealityGlView.this.getWidth() - 120, RelativeLayout.LayoutParams.WRAP_CONTENT);
                AugmentedRealityGlView.this.overlayButton.setPadding(20, 20, 20, 20);
                // The button is 120 px narrower than this view's width at
                // the time this message runs.
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                AugmentedRealityGlView.this.overlayButton.setVisibility(View.INVISIBLE);
                relativeLayout.addView(AugmentedRealityGlView.this.overlayButton, layoutParams);
                if (AugmentedRealityGlView.this.overlayButton != null) {
                    AugmentedRealityGlView.this.overlayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (AugmentedRealityGlView.this.poiPageUrl != null) {
                                AugmentedRealityGlView.this.renderer.notifyPOIClick(AugmentedRealityGlView.this.poiPageUrl, null, 0);
                            }
                        }
                    });
                }
            }
        };
        // wait until the camera surface has been created before adding the overlay button
        new Runnable() {
            @Override
            public void run() {
                // run() is called directly, not on a new thread, so this loop holds the
                // constructor in 40 ms sleeps while the holder reports that it is creating. The
                // overlay message is then posted with a 100 ms delay.
                while (AugmentedRealityGlView.this.cameraView != null && AugmentedRealityGlView.this.cameraView.holder.isCreating()) {
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                    }
                }
                handler.sendEmptyMessageDelayed(0, 100);
            }
        }.run();
        // Before any sample arrives, gravity (0, 0, 1) and field (0, 1, 0) give getRotationMatrix
        // a non-parallel pair, which yields the identity matrix.
        this.magneticField[1] = 1.0f;
        this.gravity[2] = 1.0f;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Only the first sensor of each type is used.
        List<Sensor> accelerometers = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (accelerometers.size() > 0) {
            this.accelerometer = accelerometers.get(0);
        }
        List<Sensor> magnetometers = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
        if (magnetometers.size() > 0) {
            this.magnetometer = magnetometers.get(0);
        }
        sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, this.magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Static accessors that read or set fields of the given view; the setters return the value
     * they stored.
     */
    public static Button getOverlayButton(AugmentedRealityGlView view) {
        return view.overlayButton;
    }

    public static Button setOverlayButton(AugmentedRealityGlView view, Button button) {
        view.overlayButton = button;
        return button;
    }

    public static Method getDisplayOrientationMethod() {
        return setDisplayOrientationMethod;
    }

    public static Method setDisplayOrientationMethod(Method method) {
        setDisplayOrientationMethod = method;
        return method;
    }

    public static ArRenderer getArRenderer(AugmentedRealityGlView view) {
        return view.renderer;
    }

    /**
     * Creates the native AR object and returns its pointer, which initCppObject hands back to the
     * base renderer.
     */
    public static native long nativeARViewInit(String mapKey, String appName, Object javaBridge, float dpiRatio, int flags, int vertical);

    public static native void nativeSetMapAsVisible(long cppPointer, boolean visible);

    /**
     * Takes a scale factor followed by the nine rotation-matrix values in row-major order.
     */
    public static native void nativeUpdateCameraParameters(long cppPointer, float factor, float m0, float m1, float m2, float m3, float m4, float m5, float m6, float m7, float m8);

    /**
     * Computes the preview rotation in degrees from the display rotation and camera 0's mounting
     * orientation, reaching each newer API by reflection. The display rotation is first turned
     * into 0, 90, 180 or 270 degrees. Example for the back camera: orientation 90 at ROTATION_90
     * gives (90 - 90 + 360) % 360 = 0. For the front camera, orientation 270 at ROTATION_0 gives
     * (360 - 270 % 360) % 360 = 90.
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();
        Field facingField = null;
        Class<?> displayClass;
        try {
            displayClass = Class.forName("android.view.Display");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            displayClass = null;
        }
        boolean infoFound = false;
        Method getRotationMethod;
        if (displayClass != null) {
            try {
                getRotationMethod = displayClass.getMethod("getRotation", new Class[0]);
            } catch (SecurityException e) {
                e.printStackTrace();
                getRotationMethod = null;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                getRotationMethod = null;
            }
        } else {
            getRotationMethod = null;
        }
        int cameraOrientation = -1;
        int displayRotation;
        if (getRotationMethod != null) {
            try {
                displayRotation = ((Integer) getRotationMethod.invoke(activity.getWindowManager().getDefaultDisplay(), new Object[0])).intValue();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                displayRotation = -1;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                displayRotation = -1;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                displayRotation = -1;
            }
        } else {
            displayRotation = -1;
        }
        // A Surface value outside the four known rotations counts as 0 degrees.
        if (displayRotation != -1) {
            if (displayRotation == Surface.ROTATION_0) {
                rotation = 0;
            } else if (displayRotation == Surface.ROTATION_90) {
                rotation = 90;
            } else if (displayRotation == Surface.ROTATION_180) {
                rotation = 180;
            } else if (displayRotation == Surface.ROTATION_270) {
                rotation = 270;
            } else {
                rotation = 0;
            }
        }
        Class<?> cameraInfoClass;
        try {
            cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            cameraInfoClass = null;
        }
        Method getCameraInfoMethod = null;
        try {
            getCameraInfoMethod = camera.getClass().getMethod("getCameraInfo", Integer.TYPE, cameraInfoClass);
        } catch (SecurityException | NoSuchMethodException e) {
        }
        int facing;
        if (getCameraInfoMethod != null && cameraInfoClass != null) {
            Object cameraInfo = null;
            try {
                cameraInfo = cameraInfoClass.getConstructor(new Class[0]).newInstance(new Object[0]);
            } catch (SecurityException | NoSuchMethodException | IllegalArgumentException | InstantiationException
                    | IllegalAccessException | InvocationTargetException e) {
            }
            if (cameraInfo != null) {
                try {
                    // getCameraInfo is static, so it is invoked with a null receiver. It fills
                    // cameraInfo for camera 0.
                    getCameraInfoMethod.invoke(null, 0, cameraInfo);
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                }
                Field orientationField;
                // If the orientation field is missing, the labelled break skips the facing lookup
                // as well.
                lookup: {
                    try {
                        orientationField = cameraInfoClass.getField("orientation");
                    } catch (SecurityException | NoSuchFieldException e) {
                        orientationField = null;
                        break lookup;
                    }
                    try {
                        facingField = cameraInfoClass.getField("facing");
                    } catch (SecurityException | NoSuchFieldException e) {
                    }
                }
                if (orientationField != null) {
                    try {
                        cameraOrientation = orientationField.getInt(cameraInfo);
                        infoFound = true;
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                    }
                }
                // When facing cannot be read, the camera is treated as front-facing.
                if (facingField != null) {
                    try {
                        facing = facingField.getInt(cameraInfo);
                        infoFound = true;
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    }
                } else {
                    facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
            } else {
                facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        } else {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        // With neither orientation nor facing read, 90 degrees is returned.
        if (!infoFound) {
            return 90;
        }
        // the front camera's preview is mirrored
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - ((cameraOrientation + rotation) % 360)) % 360;
        }
        // Back camera: the display rotation is subtracted from the mounting angle, and 360 is
        // added so the result stays in 0 to 359.
        return ((cameraOrientation - rotation) + 360) % 360;
    }

    /**
     * Classifies by pixel size alone: 480x800 gives portrait, 800x480 gives landscape, and equal
     * sides give square.
     */
    public static int getScreenOrientation(Display display) {
        return display.getWidth() == display.getHeight() ? Configuration.ORIENTATION_SQUARE
                : display.getWidth() < display.getHeight() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Cancels the GPS subscription, unregisters all sensor listeners, releases the camera and
     * removes the preview view, leaving cameraView null. It then tells the renderer the window is
     * hidden, but only if the native object exists, and pauses the GL surface.
     */
    @Override
    public void hide() {
        if (this.subscriptionCanceler != null) {
            this.subscriptionCanceler.cancel(this);
            this.subscriptionCanceler = null;
        }
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        this.wasVisible = getVisibility() == View.VISIBLE;
        if (this.cameraView != null) {
            if (this.cameraView.camera != null) {
                try {
                    this.cameraView.camera.stopPreview();
                    this.cameraView.camera.release();
                } catch (Exception e) {
                }
                this.cameraView.camera = null;
            }
            removeView(this.cameraView);
            this.cameraView = null;
        }
        if (!(this.renderer == null || this.renderer._cppPointer == 0)) {
            this.renderer.onHideWindow(getContext());
        }
        if (this.glSurfaceView != null) {
            this.glSurfaceView.onPause();
        }
    }

    /**
     * Re-shows the renderer window only while the native object exists. The preview restarts only
     * if cameraView is still present; hide sets it to null. Sensors and GPS are not registered
     * again here.
     */
    @Override
    public void show() {
        if (!(this.renderer == null || this.renderer._cppPointer == 0)) {
            this.renderer.onShowWindow(getContext());
        }
        if (this.cameraView != null && this.cameraView.camera != null) {
            this.cameraView.camera.startPreview();
        }
    }

    public void setMapAsVisible(boolean visible) {
        // No-op until the native object exists.
        long cppPointer = this.renderer.getCppPointer();
        if (cppPointer == 0) {
            return;
        }
        nativeSetMapAsVisible(cppPointer, visible);
    }

    @Override
    public void setSvgLayer(String svg) {
        this.renderer.setSvg(svg);
    }

    @Override
    public AGlesRenderer getRenderer() {
        return this.renderer;
    }

    /**
     * Read when the overlay button is built and when the native object is created, so it affects
     * those only if it is set before they run.
     */
    public void setMainAppIsLandscape(boolean mainAppIsLandscape) {
        this.mainAppIsLandscape = mainAppIsLandscape;
    }

    /**
     * Factory the constructor calls to make the renderer before init.
     */
    public ArRenderer createRenderer() {
        return new ArRenderer();
    }

    /**
     * Loads the label for a POI reference and shows it in the overlay button; an empty reference
     * hides the button at once. Example: "42:3" gives id "42", index 3, poiPageUrl from
     * resolvePoiPageUrl("42"), and a request for "tt.txt?id=42&nb=3". A reference with no colon
     * keeps index 0.
     */
    public void requestPoiInfo(String poiRef) {
        if (poiRef.length() == 0) {
            Message message = Message.obtain();
            message.getData().putString("p", poiRef);
            this.buttonHandler.sendMessage(message);
            return;
        }
        int index = 0;
        int colon = poiRef.indexOf(":");
        // a reference may carry an entry index after a colon
        if (colon != -1) {
            String id = poiRef.substring(0, colon);
            try {
                // A part after the colon that is not a number leaves index at 0, and the id before
                // the colon is still used.
                index = Integer.parseInt(poiRef.substring(colon + 1));
            } catch (Throwable ignored) {
            }
            poiRef = id;
        }
        // poiPageUrl is set before the label arrives, so a click can act on this POI while its text is
        // still loading.
        this.poiPageUrl = resolvePoiPageUrl(poiRef, this.session);
        String url = "tt.txt?id=" + poiRef + "&nb=" + index;
        // The label is posted through buttonHandler, so the button is changed on that handler's
        // thread rather than the loader's.
        TextLoader.getInstance().load(url, new TextLoadListener() {
            @Override
            public void onTextLoaded(String text) {
                // the label is enclosed between two 0xA4 characters
                int start = text.indexOf(164) + 1;
                // Example: for text made of 'A', 0xA4, "Cafe", 0xA4, start is 2, end is 6 and the
                // label is "Cafe". With no 0xA4 at all, start is 0 and end is -1, so the label is
                // null and the button is hidden. With only one 0xA4, end is also -1.
                int end = text.indexOf(164, start);
                String label = end != -1 ? text.substring(start, end) : null;
                Message message = Message.obtain();
                message.getData().putString("p", label);
                AugmentedRealityGlView.this.buttonHandler.sendMessage(message);
            }
        });
    }

    public String resolvePoiPageUrl(String id, Session session) {
        // Without a POI filter every id gets a link. With a filter, only POIs whose code the
        // filter accepts get one, and an id the tour cannot resolve (TourException) gives null,
        // which makes the button click do nothing.
        PoiFilter poiFilter = (PoiFilter) session.get(ServiceKeys.POI_FILTER);
        if (poiFilter == null) {
            return "getInfoFoi?id=" + id;
        }
        TourContext tourContext = session.getTourContext();
        try {
            if (poiFilter.accepts(tourContext.getPoi(id).getCode())) {
                return "getInfoFoi?id=" + id;
            }
            return null;
        } catch (TourException e) {
            return null;
        }
    }

    /**
     * Location updates are ignored until the native object exists. Bearing and speed are kept only
     * when provider is 5, bearing is not -1 and speed is above 1; otherwise bearing becomes -1 and
     * speed 0. Example: provider 5, bearing 90 and speed 0.5 become -1 and 0.
     */
    @Override
    public void updateLocation(float lat, float lon, float alt, float bearing, float speed, int provider) {
        if (this.renderer._cppPointer != 0) {
            if (provider != 5 || bearing == -1.0f || speed <= 1.0f) {
                bearing = -1.0f;
                speed = 0.0f;
            }
            if (this.glSurfaceView != null) {
                this.glSurfaceView.requestRender();
            }
            // The native call always gets altitude 150 and provider 1, whatever was received.
            updateLocation(this.renderer._cppPointer, lat, lon, 150.0f, bearing, speed, 1);
        }
    }

    /**
     * Native overload told apart from the listener method by its leading pointer argument.
     */
    public static native void updateLocation(long cppPointer, float lat, float lon, float alt, float bearing, float speed, int provider);

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Each event refreshes one smoothed vector, then the rotation matrix is rebuilt from the
     * latest gravity and field together. Any exception is printed, so one bad event does not stop
     * later ones.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            // both sensors are smoothed over a ring buffer of the last 14 samples and normalized
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Example: when accelIndex is 14, the 15th sample goes to slot 0 and overwrites
                // the oldest. From 14 samples on, count is 14 and the loop sums all 14 slots.
                int slot = this.accelIndex % 14;
                this.accelIndex++;
                this.accelHistory[0][slot] = sensorEvent.values[0];
                this.accelHistory[1][slot] = sensorEvent.values[1];
                this.accelHistory[2][slot] = sensorEvent.values[2];
                int count = this.accelIndex <= 14 ? this.accelIndex : 14;
                this.gravity[2] = 0.0f;
                this.gravity[1] = 0.0f;
                this.gravity[0] = 0.0f;
                for (int k = 0; k < count; k++) {
                    int sample = (k + (this.accelIndex - 1)) % 14;
                    this.gravity[0] = this.gravity[0] + this.accelHistory[0][sample];
                    this.gravity[1] = this.gravity[1] + this.accelHistory[1][sample];
                    this.gravity[2] = this.gravity[2] + this.accelHistory[2][sample];
                }
                // Dividing by the length turns the sum into a unit vector, whose direction
                // getRotationMatrix uses. Example: a sum of (0, 3, 4) has length 5 and becomes (0,
                // 0.6, 0.8).
                float scale = 1.0f / ((float) Math.sqrt(((this.gravity[0] * this.gravity[0]) + (this.gravity[1] * this.gravity[1]) + (this.gravity[2] * this.gravity[2]))));
                this.gravity[0] = this.gravity[0] * scale;
                this.gravity[1] = this.gravity[1] * scale;
                this.gravity[2] = this.gravity[2] * scale;
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                int slot = this.magnetIndex % 14;
                this.magnetIndex++;
                this.magnetHistory[0][slot] = sensorEvent.values[0];
                this.magnetHistory[1][slot] = sensorEvent.values[1];
                this.magnetHistory[2][slot] = sensorEvent.values[2];
                int count = this.magnetIndex <= 14 ? this.magnetIndex : 14;
                this.magneticField[2] = 0.0f;
                this.magneticField[1] = 0.0f;
                this.magneticField[0] = 0.0f;
                for (int k = 0; k < count; k++) {
                    int sample = (k + (this.magnetIndex - 1)) % 14;
                    this.magneticField[0] = this.magneticField[0] + this.magnetHistory[0][sample];
                    this.magneticField[1] = this.magneticField[1] + this.magnetHistory[1][sample];
                    this.magneticField[2] = this.magneticField[2] + this.magnetHistory[2][sample];
                }
                float scale = 1.0f / ((float) Math.sqrt(((this.magneticField[0] * this.magneticField[0]) + (this.magneticField[1] * this.magneticField[1]) + (this.magneticField[2] * this.magneticField[2]))));
                this.magneticField[0] = this.magneticField[0] * scale;
                this.magneticField[1] = this.magneticField[1] * scale;
                this.magneticField[2] = this.magneticField[2] * scale;
            }
            // Passing null for the inclination matrix asks getRotationMatrix for the rotation
            // matrix alone.
            SensorManager.getRotationMatrix(this.rotationMatrix, null, this.gravity, this.magneticField);
            if (this.renderer != null && this.renderer.getCppPointer() != 0) {
                float[] matrix = this.rotationMatrix;
                // Landscape-natural displays send the matrix unchanged, and the other branch sends
                // a remapped one. Both branches pass 0.5 as the factor, and both request a frame
                // only when the native object exists.
                if (this.isLandscapeDisplay) {
                    nativeUpdateCameraParameters(this.renderer.getCppPointer(), 0.5f, matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5], matrix[6], matrix[7], matrix[8]);
                } else {
                    // swap the device x and y axes for the rotated display
                    nativeUpdateCameraParameters(this.renderer.getCppPointer(), 0.5f, -matrix[1], matrix[0], matrix[2], -matrix[4], matrix[3], matrix[5], -matrix[7], matrix[6], matrix[8]);
                }
                if (this.glSurfaceView != null) {
                    this.glSurfaceView.requestRender();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The autofocus started in surfaceChanged reports here, and its result is not used.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    /**
     * Called by the GPS source with the canceler that hide later uses to stop updates.
     */
    @Override
    public void setSubscriptionCanceler(GpsListener.SubscriptionCanceler canceler) {
        this.subscriptionCanceler = canceler;
    }
}
