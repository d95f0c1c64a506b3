/*
 * Hosts the player. onCreate reads the data directory from the launching Intent and builds the
 * path holders, the WebView and the navigator. onPostCreate then builds the engine through the
 * subclass's handler factory, along with the map model and renderer, the request handler and the
 * location tracker. Much of the state is kept in static fields (engine, mapModel, navigator,
 * contentPath and others), which nested classes and handlers read without an instance; each
 * onCreate replaces them. Every page load goes through WebNavigator, which dispatches the URL to
 * the engine on the main thread, loads the HTML, and switches the AR view and the map window to
 * match. The subclass supplies resources, URLs and factories through the abstract hooks.
 */
package com.briravio.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ServiceKeys;
import app.core.Session;
import app.core.model.action.PendingAction;
import app.core.model.content.path.ContentPath;
import app.core.platform.location.tracking.LocationTracker;
import app.core.player.History;
import app.core.player.RequestHandler;
import app.core.player.StorageDirectory;
import app.core.model.location.gps.GpsLocationTracker;
import app.core.server.url.UrlBuilder;
import app.core.util.KeyGenerator;
import app.map.alert.MapSvgPage;

import c.a.drawing.PenDrawer;
import c.a.font.FontConstants;

import com.briravio.android.gles.AGlesRenderer;
import com.briravio.android.gles.AugmentedRealityGlView;
import com.briravio.android.gles.GlesMapRenderer;

import core.app.activity.ActivityResultHost;
import core.app.android.view.TextLoader;
import core.platform.model.ResponseHandler;
import core.platform.player.HandlerFactory;
import core.platform.player.MapModel;
import core.platform.player.MapModelFactory.MapModelBuilder;
import core.platform.server.Dispatcher;
import core.platform.server.RequestContext;
import core.platform.server.config.AppConfig;
import core.platform.server.engine.MapEngine;

import d.a.Plugin;
import d.a.PluginContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import web.server.http.Response;

/**
 * The player activity: a WebView whose pages, scripts' requests and links the request engine
 * answers. It builds the engine from the configuration its subclass gives, starts the location
 * tracker (asking for the location permission first), shows the AR view over the AR map page, and
 * gives the pages their script interfaces (jsGo, videoPlayer, jsSoundPlayer,
 * fontManager; the subclasses add app, shareDialog, qrScan).
 */
public abstract class APlayer extends Activity implements AGlesRenderer.Host, ActivityResultHost, PenDrawer {

    /**
     * The Intent extra with the data directory, as the launcher gives it.
     */
    public static final String DATA_DIR = APlayerLauncherSDK26.DATA_DIR;

    /**
     * Session key of the PageChangerHolder through which handlers send the WebView to a page.
     */
    public static final String PAGE_CHANGER = KeyGenerator.newKey();

    /**
     * The request code of the location permission (the device items ask for the camera with 1).
     */
    private static final int LOCATION_REQUEST = 2;

    /**
     * Used as a Dispatcher for every request. The WebView client and registerJsInterfaces treat
     * null as meaning no engine yet, but WebNavigator.go, showArView and contentUrl need it to be
     * set.
     */
    public static MapEngine engine;
    public static MapModel mapModel;
    /**
     * Static so that pages, handlers (through the PAGE_CHANGER holder) and go() all reach the
     * current WebNavigator; onCreate replaces it on each creation.
     */
    public static JSPageChanger navigator;
    /**
     * The same object as navigator, kept with its own type so onKeyDown and getRequestState can
     * read its shown and loading fields.
     */
    private WebNavigator webNavigator;
    public static boolean handlerFactoryRegistered;
    public static ContentPath contentPath;
    public static boolean launchPending;
    public static ActivityObserver activityObserver = new ActivityObserver();
    public static StorageDirectory storageDirectory;
    public static PendingAction pendingAction;

    public WebView webView;
    /**
     * A main-thread handler. The WebView falls back to it, and script callbacks post work to it
     * because they arrive off the main thread.
     */
    public Handler uiHandler;

    private HandlerFactory handlerFactory;
    private PlayerSettings playerSettings;
    private GlesMapRenderer mapRenderer;
    private RequestHandler requestHandler;
    private LocationTracker tracker;
    private AugmentedRealityGlView arView;
    /**
     * -1 means no result is awaited. awaitActivityResult sets the code, and onActivityResult
     * clears it when that code returns.
     */
    private int awaitedRequestCode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher's data directory; the settings, storage directory and content path below
        // all share this root.
        String root = getIntent().getStringExtra(DATA_DIR);
        playerSettings = new PlayerSettings(root);
        storageDirectory = new StorageDirectory(root);
        contentPath = new ContentPath(root);
        uiHandler = new Handler(Looper.getMainLooper());
        webNavigator = new WebNavigator();
        // Published statically before any page or plug-in can ask for it, since the engine's
        // page-changer plug-in and the script interfaces read navigator later.
        navigator = webNavigator;
        pendingAction = new PendingAction() {
            /**
             * The device item's handler cancels while its request is served, and answers no page:
             * the page shown stays, with nothing to go back from.
             */
            @Override
            public void cancel() {
            }
        };

        setContentView(getLayoutId());
        // The layout is inflated first, so the WebView added at index 0 sits beneath the layout's
        // own views.
        webView = new WebView(this) {
            /**
             * The view's handler, or the player's UI handler while the view has none.
             */
            @Override
            public Handler getHandler() {
                Handler handler = super.getHandler();
                // Until the view is attached, View.getHandler returns null; falling back to
                // uiHandler means callers always get a handler.
                return handler != null ? handler : uiHandler;
            }
        };
        ((ViewGroup) findViewById(android.R.id.content)).addView(webView, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Needs the WebView to exist already; it installs the client that routes engine URLs.
        initWebView();
        TextView version = findViewById(getVersionViewId());
        // The subclass's layout may have no version view, in which case nothing is shown.
        if (version != null) {
            try {
                version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package info cannot be found, the version view is left empty.
                version.setText("");
            }
        }
    }

    /**
     * Once the subclasses' onCreate has run: builds the engine, starts following the user,
     * gives the pages their interfaces and shows the welcome page.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Built before the factory check; its mercator projection is handed to the location
        // tracker below.
        MapModelBuilder builder = createMapModelBuilder();
        handlerFactory = createHandlerFactory();
        // If the subclass returns no factory, there is no engine, map or tracker; the script
        // interfaces are still registered and the welcome page is still requested.
        if (handlerFactory != null) {
            startEngine();
            Session session = (Session) engine.getRegistry().get(ServiceKeys.SESSION);
            // The map model takes the first map id, the app's label and the selected session
            // parameters.
            mapModel = new MapModel(getMapIds()[0], getString(getApplicationInfo().labelRes), parameters(session));
            mapRenderer = createMapRenderer();
            // The renderer must be initialized before any page loads, because WebNavigator.go
            // shows or hides its window on every page.
            mapRenderer.init(this, mapModel, 1, 1, null);
            // The request handler's history starts at the welcome page, the same page requested at
            // the end of this method.
            requestHandler = createRequestHandler(new History.Entry(getWelcomePagePath()));
            tracker = requestHandler.createLocationTracker(builder.mercator, getWelcomePagePath());
            // Stored in the session so that handlers can reach the tracker.
            session.put(ServiceKeys.TRACKER, tracker);
            // Runs last, once the tracker is in the session; it may only ask for the permission
            // and return.
            startTracking();
        }
        // Runs whether or not an engine was built; the font interface is added only when there is
        // one.
        registerJsInterfaces();
        navigator.go(getWelcomePagePath());
    }

    /**
     * Builds the engine: the configuration of the subclass, the launch parameters, the player's
     * page changer and the alert plug-in.
     */
    private void startEngine() {
        // The context carries the content root and this activity; configureRequestContext fills in
        // its config from the subclass.
        RequestContext request = new RequestContext(getPlayerSettings().getRootPath(), this);
        request.locale = new Locale(getContentLanguage());
        configureRequestContext(request);
        // Launch parameters are added after the subclass's configuration.
        putParams(request.params);
        AppConfig config = request.config;
        // Two slots more than the configured handlers: the page-changer plug-in goes first and the
        // alert plug-in last. With 3 handlers the array has 5 entries: the changer at 0, the
        // handlers at 1 to 3, the alert at 4.
        Plugin[] plugins = new Plugin[config.handlers.size() + 2];
        plugins[0] = new Plugin() {
            @Override
            public void onInit(PluginContext context) {
                ((Session) context.getRegistry().get(ServiceKeys.SESSION)).put(PAGE_CHANGER, new PageChangerHolder() {
                    @Override
                    public JSPageChanger getChanger() {
                        // Reads the static field each time it is called, so handlers get the
                        // WebNavigator current at that moment, not the one present at init.
                        return navigator;
                    }
                });
            }
        };
        for (int i = 0; i < config.handlers.size(); i++) {
            // Each configured handler must be a Plugin, or this cast throws ClassCastException.
            plugins[i + 1] = (Plugin) config.handlers.get(i);
        }
        plugins[plugins.length - 1] = createAlertPlugin();
        Dispatcher dispatcher = handlerFactory.create(request, plugins);
        // The dispatcher that the factory built is handed to TextLoader.
        TextLoader.getInstance().setEngine(dispatcher);
    }

    /**
     * Copies only those of the four named session parameters that are set; unset names are left
     * out rather than mapped to null. With only share.url set, the map has one entry.
     */
    private static Map<String, String> parameters(Session session) {
        Map<String, String> properties = new java.util.HashMap<>();
        for (String name : new String[] {"share.url", "firstMapViewWithBigScale", "enableRefocusButton", "zoomAccordingToSpeed"}) {
            if (session.getParameter(name) != null) {
                properties.put(name, session.getParameter(name));
            }
        }
        return properties;
    }

    /**
     * Starts following the user; without the location permission, asks for it first and starts
     * once it is granted. Refused, the player goes on without following the user.
     */
    @AfterPermissionGranted(LOCATION_REQUEST)
    private void startTracking() {
        // Only a GPS tracker needs the permission and a start; any other tracker is left as it is.
        if (!(tracker instanceof GpsLocationTracker)) {
            return;
        }
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Asks and returns. When the user grants the permission, EasyPermissions calls this
            // method again through @AfterPermissionGranted, fed by onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, getString(getLocationRationaleId()), LOCATION_REQUEST,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }
        ((GpsLocationTracker) tracker).start(this);
        LocationManager locations = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Tracking starts even with GPS switched off; the toast only tells the user.
        if (!locations.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, getNoGpsMessageResId(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lets the pages' scripts run, and answers the WebView's requests of the player's URLs
     * through the engine: links to pages go through the page changer.
     */
    public void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Links outside the engine's base URL are left to the WebView. Engine links become
                // page changes, so they pass through the engine's history and the AR and map
                // switching. For example, BASE_URL + "/page?x=1" becomes go("page?x=1").
                if (!url.startsWith(Dispatcher.BASE_URL + "/")) {
                    return false;
                }
                navigator.go(url.substring(Dispatcher.BASE_URL.length() + 1));
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // With no engine yet, or for any other URL, returning null lets the WebView load
                // the resource itself.
                if (engine == null || !url.startsWith(Dispatcher.BASE_URL + "/")) {
                    return null;
                }
                // Runs on the WebView's loading thread, not the main thread. The body is sent as
                // UTF-8 text whatever its content type.
                Response resp = ((Dispatcher) engine).dispatch(url);
                return new WebResourceResponse(resp.getContentType(), "UTF-8",
                        new ByteArrayInputStream(resp.getBody().getBytes(StandardCharsets.UTF_8)));
            }
        });
    }

    public void registerJsInterfaces() {
        // Page scripts can reach each object under the given name, but only its
        // @JavascriptInterface methods.
        webView.addJavascriptInterface(navigator, "jsGo");
        webView.addJavascriptInterface(new VideoPlayer(), "videoPlayer");
        webView.addJavascriptInterface(createSoundPlayer(), "jsSoundPlayer");
        // Added only when the engine's registry holds a font service.
        if (engine != null && engine.getRegistry().get(FontConstants.FONT_SERVICE_KEY) != null) {
            webView.addJavascriptInterface(engine.getRegistry().get(FontConstants.FONT_SERVICE_KEY), "fontManager");
        }
    }

    /**
     * Launch parameters the engine gives the session.
     */
    public void putParams(Map params) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The AR view is removed first; then the GPS tracker is stopped if it is still active.
        hideArView();
        if (tracker instanceof GpsLocationTracker && tracker.isActive()) {
            ((GpsLocationTracker) tracker).stop();
        }
        super.onDestroy();
    }

    /**
     * Shows the AR view over the WebView, following the user, with the AR map that the AR map
     * page (MapSvgPage) left under its map id.
     */
    private void showArView() {
        // Any AR view already shown is removed first, so the layout holds at most one.
        hideArView();
        arView = createArView();
        ((ViewGroup) findViewById(android.R.id.content)).addView(arView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only a GPS tracker feeds the view positions; with any other tracker it gets none.
        if (tracker instanceof GpsLocationTracker) {
            ((GpsLocationTracker) tracker).subscribe(arView);
        }
        // The SVG layer comes from the engine for the map id that MapSvgPage left in its static
        // field: mapId 7 requests "cm.svg?MVD_ID=7".
        arView.setSvgLayer(((Dispatcher) engine).dispatch("cm.svg?MVD_ID=" + MapSvgPage.mapId).getBody());
        arView.show();
    }

    /**
     * Removes the AR view, which stops following the user.
     */
    private void hideArView() {
        if (arView != null) {
            // Hidden before it is removed, then cleared so that a second call does nothing.
            arView.hide();
            ((ViewGroup) arView.getParent()).removeView(arView);
            arView = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code leaves the awaited code as it was.
        if (requestCode == awaitedRequestCode) {
            awaitedRequestCode = -1;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void awaitActivityResult(int requestCode) {
        awaitedRequestCode = requestCode;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls startTracking again once
        // LOCATION_REQUEST is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMainMenuResId(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == getExitMenuItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The back key goes back a page, or leaves the player from its home page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over only when the subclass allows it and the shown page is not the home
        // page, or no page has been shown yet; otherwise Android's default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && allowsBackNavigation()
                && (webNavigator.shown == null || !isHomepageUrl(webNavigator.shown))) {
            navigator.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks whether to quit the player.
     */
    @JavascriptInterface
    public void displayExitDialog() {
        // Scripts call this off the main thread, so the dialog is built on the UI handler.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(APlayer.this)
                        .setMessage(getString(getApplicationInfo().labelRes) + " ?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    @Override
    public void go(String url) {
        navigator.go(url);
    }

    public boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
    }

    public int getCameraPermissionMessageId() {
        return getCameraRationaleId();
    }

    public RequestHandler.State getRequestState() {
        // LOADING only while WebNavigator.go is waiting for the engine's answer.
        return webNavigator.loading ? RequestHandler.State.LOADING : RequestHandler.State.IDLE;
    }

    /**
     * The scale under which the AR view shows its map.
     */
    public float getZoomThreshold() {
        return 1.0f;
    }

    public PlayerSettings getPlayerSettings() {
        return playerSettings;
    }

    public boolean registerHandlerFactory(HandlerFactory factory) {
        // True only for a non-null factory that has a root path; the factory is not stored.
        return factory != null && factory.getRootPath() != null;
    }

    // PenDrawer: the handlers frame the player's map with it.

    @Override
    public void moveTo(float x, float y) {
        // A move is a zero-length segment: the map is framed on the single point (x, y), used as
        // both corners.
        mapRenderer.forceViewOnTwoPointsWithBestDetails(x, y, x, y);
    }

    @Override
    public void drawLine(float ax, float ay, float bx, float by) {
        // Frames the map on the segment's two end points with the best detail.
        mapRenderer.forceViewOnTwoPointsWithBestDetails(ax, ay, bx, by);
    }

    /**
     * Colors, widths, paths and flushes do not affect the framing, so these calls do nothing.
     */
    @Override
    public void setColor(float r, float g, float b) {
    }

    @Override
    public void setLineWidth(int width) {
    }

    @Override
    public void closePath() {
    }

    @Override
    public void fill() {
    }

    @Override
    public void flush() {
    }

    // The subclass's hooks.

    public abstract int getLayoutId();

    public abstract int getVersionViewId();

    public abstract int getMainMenuResId();

    public abstract int getExitMenuItemId();

    public abstract int getProgressBarId();

    public abstract int getProgressLayoutId();

    public abstract int getNoGpsMessageResId();

    public abstract int getLocationRationaleId();

    public abstract int getCameraRationaleId();

    public abstract boolean allowsBackNavigation();

    /**
     * Both the request handler's starting history and the first page loaded by onPostCreate use
     * this path.
     */
    public abstract String getWelcomePagePath();

    public abstract String getGoogleNavUnavailableText();

    public abstract String getInfoFoiUrl(String pageId);

    public abstract boolean isHomepageUrl(String url);

    public abstract boolean matchesMapUrl(String url);

    public abstract Class<?> getVideoActivityClass();

    public abstract String getHomeActivityClassName();

    public abstract String getContentLanguage();

    /**
     * Needs at least one id; onPostCreate uses the first.
     */
    public abstract String[] getMapIds();

    public abstract boolean isOptionEnabled();

    public abstract boolean isAlternativeModeEnabled();

    public abstract RequestHandler createRequestHandler(History.Entry history);

    public abstract GlesMapRenderer createMapRenderer();

    public abstract AugmentedRealityGlView createArView();

    public abstract JsSoundPlayer createSoundPlayer();

    public abstract HandlerFactory createHandlerFactory();

    public abstract MapModelBuilder createMapModelBuilder();

    public abstract Plugin createAlertPlugin();

    public abstract void configureRequestContext(RequestContext context);

    /**
     * The root of the player's files: the data directory the launcher gave.
     */
    public static class PlayerSettings {

        private final String rootPath;

        public PlayerSettings(String rootPath) {
            this.rootPath = rootPath;
        }

        public String getRootPath() {
            return rootPath;
        }
    }

    /**
     * Sends the player's WebView to another page.
     */
    public interface JSPageChanger {
        void go(String url);

        void goBack();

        /**
         * The delay is in milliseconds, since WebNavigator passes it to Handler.postDelayed.
         */
        void goDelayed(String url, int delay);
    }

    /**
     * Sends the player's WebView to the pages of the engine, and back, showing the player's map
     * over the map pages. Pages reach it as "jsGo".
     */
    public class WebNavigator implements JSPageChanger {

        /**
         * Volatile so that readers on other threads see the latest value written by go on the main
         * thread.
         */
        volatile boolean loading;
        /**
         * The last URL loaded as a page. It stays null until the first page, and onKeyDown treats
         * null as not the home page.
         */
        String shown;

        /**
         * Shows the engine's answer to "action?query": a page is loaded into the WebView (the AR
         * map page under the AR view), an error shown as a message; an empty answer has sent the
         * player on already.
         */
        @Override
        @JavascriptInterface
        public void go(final String url) {
            // Script calls arrive off the main thread, so the call is reposted; the dispatch and
            // all WebView work then happen only on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        go(url);
                    }
                });
                return;
            }
            // Set around the dispatch alone, which is what getRequestState reports.
            loading = true;
            Response resp = ((Dispatcher) engine).dispatch(url);
            loading = false;
            // Errors are passed to the engine's response handler as a message, and the page
            // already shown stays.
            if (resp.isError()) {
                ((ResponseHandler) engine.getRegistry().get(ServiceKeys.RESPONSE_HANDLER)).onMessage(null, resp.getBody(), null);
            } else if (resp.getContentType().equals("text/html") && resp.getBody().length() != 0) {
                // Only non-empty HTML is loaded; other types and empty bodies leave the WebView
                // and shown unchanged. With BASE_URL + "/" + url as the base, the page's relative
                // links resolve to engine URLs, which the client intercepts.
                webView.loadDataWithBaseURL(Dispatcher.BASE_URL + "/" + url, resp.getBody(), "text/html", "UTF-8", null);
                shown = url;
                // AR map pages are recognized by their prefix: "getMapAR?id=3" shows the AR view
                // over the page, and any other page removes it.
                if (url.startsWith("getMapAR")) {
                    showArView();
                } else {
                    hideArView();
                }
                // The native map window follows the subclass's map-URL test on every page loaded.
                if (matchesMapUrl(url)) {
                    mapRenderer.onShowWindow(APlayer.this);
                } else {
                    mapRenderer.onHideWindow(APlayer.this);
                }
            }
        }

        /**
         * Back to the page before, through the engine's history ("goBack").
         */
        @Override
        @JavascriptInterface
        public void goBack() {
            // goBack is an engine action like any page, so it takes the same path and its answer
            // replaces the page.
            go("goBack");
        }

        @Override
        public void goDelayed(final String url, int delay) {
            // Always posted, so even a zero delay runs later on the main thread, where go
            // dispatches directly.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    go(url);
                }
            }, delay);
        }
    }

    public interface PageChangerHolder {
        JSPageChanger getChanger();
    }

    /**
     * Knows the activity in front.
     */
    public interface ActivityListener {
        Activity getActivity();
    }

    public static class ActivityObserver implements ActivityListener {

        private Activity activity;

        public void attach(Activity activity) {
            // Holds only the most recently attached activity; it is null until one is attached.
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }

    /**
     * The content provider's address of a media that a page names ("/..." in the package's NC/):
     * the session's UrlBuilder builds it, as for the page's own duration label.
     */
    public static String contentUrl(String media) {
        // Static so the video player can resolve a page's media name; it reads the session from
        // the static engine, which must be set.
        return ((UrlBuilder) ((Session) engine.getRegistry().get(ServiceKeys.SESSION)).get(ServiceKeys.URL_BUILDER_KEY))
                .build(media, false);
    }

    /**
     * The pages' sound player ("jsSoundPlayer"): the page's initSound readies its sound
     * (playNcSoundWithoutMC), its play control or its autoplay starts it (play).
     */
    public interface JsSoundPlayer {
        void playNcSoundWithoutMC(String url, boolean loop);

        void play();

        void pauseNcSoundWithoutMC(String url);

        boolean isPlaying();
    }

    /**
     * Plays a page's video in the video activity ("videoPlayer").
     */
    public class VideoPlayer {
        @JavascriptInterface
        public void playVideo(String url) {
            // The page's media name is turned into a content address first and passed under the
            // "video" extra.
            startActivity(new Intent(APlayer.this, getVideoActivityClass()).putExtra("video", contentUrl(url)));
        }
    }

    /**
     * The plug-in that sets up each session's alerts.
     */
    public abstract class AlertPlugin implements Plugin {

        @Override
        public void onInit(PluginContext context) {
            // Each session's plug-in initialization hands that session to the subclass.
            configureSession((Session) context.getRegistry().get(ServiceKeys.SESSION));
        }

        public abstract void configureSession(Session session);
    }

    /**
     * Vibrates when an alert comes.
     */
    public class VibrationAlert {

        private final Context context;
        private final int duration;

        public VibrationAlert(Context context, int duration) {
            this.context = context;
            this.duration = duration;
        }

        public void alert() {
            // The vibrator is looked up on every alert; the duration goes to Vibrator.vibrate,
            // which takes milliseconds.
            vibrate((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        }

        public void vibrate(Vibrator vibrator) {
            vibrator.vibrate(duration);
        }
    }

    /**
     * The player, whose mode the map handlers switch (1: the map; 0: a game).
     */
    public interface Controller {
        Player getPlayer();

        interface Player {
            int getMode();

            void setMode(int mode);
        }
    }
}
