/*
 * Configures the player activity for this app on top of APlayerImpl. It supplies resource ids,
 * page paths and URL and action mappings, and it adds plugins that share the session, the activity
 * observer and a QR scanner with the web engine. It also holds the request codes and the static
 * accessors that the device handlers and launch tasks in this package use. onCreate builds the
 * scanner, disables the keyguard and registers the connectivity receiver, and onDestroy undoes the
 * last two. Activities started by the handlers report back through onActivityResult, which either
 * navigates to the page named in the result or goes back.
 */
package com.briravio.villagegauloisDLFR;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;

import com.briravio.android.APlayer;
import com.briravio.android.qrcode.zxing.QRCodeScanner;
import com.briravio.application.paprika.APlayerImpl;
import com.briravio.application.paprika.wifi.WifiAPsManager;
import com.briravio.portal.userlocator.gps.GPSPosition;
import com.briravio.portal.userlocator.gps.IGPSPositionGeoTransformer;

import app.core.actions.QrCodeScannerAction;
import app.core.actions.QrScanResultAction;
import app.core.activity.ActivityListenerPlugin;
import app.handler.GbParamServlet;
import app.init.AppKeys;
import app.web.page.PoiUrlProvider;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.model.action.PendingAction;
import app.core.model.ids.RequestCodes;
import app.core.model.location.gps.GpsLocationTracker;
import app.core.platform.location.tracking.LocationTracker;
import app.core.player.DefaultRequestHandler;
import app.core.player.History;
import app.core.player.RequestHandler;
import app.core.player.RouteManager;
import app.core.player.StorageDirectory;
import app.core.player.result.ActivityResultHandler;
import app.qrcode.QrCodeKeys;
import app.qrcode.plugin.QrCodePlugin;
import core.platform.server.config.ActionMapping;
import core.platform.server.config.PageMapping;
import d.a.Plugin;
import d.a.PluginContext;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public abstract class APlayerGen extends APlayerImpl
{
    
    /**
     * Built in onCreate and rebound to the current activity in onResume. Page scripts reach it as
     * "qrScan", and a plugin from addHandlers puts it in the engine registry.
     */
    public QRCodeScanner qrCodeScanner ;
    /**
     * Maps a request code to the handler that receives that activity's result. onCreate adds the
     * scanner under its menu request code, and onActivityResult looks codes up here.
     */
    public HashMap<Integer, ActivityResultHandler> pendingResultHandlers = new HashMap<Integer, ActivityResultHandler>();
    /**
     * The page name in this prefix matches the "getQRScanResult" page and action mappings added
     * below, so the three must be changed together.
     */
    public String qrScanResultPrefix = "getQRScanResult?result=";    
    /**
     * Registered for connectivity changes while the player runs; its storage is the player's session.
     */
    public WifiAPsManager wifiAPsManager = new WifiAPsManager();

    /** Keeps the keyguard off while the player lives; re-enabled in onDestroy. */
    private KeyguardManager.KeyguardLock keyguardLock;
    
   /**
    * Codes for the activities the device handlers start, each taken from RequestCodes.next() when
    * the class loads. onActivityResult tells these five apart by value, and the static
    * get*RequestCode accessors hand them to the launch tasks.
    */
   public static final int PICTURE_REQUEST_CODE = RequestCodes.next();
  
   public static final int POI_REQUEST_CODE  = RequestCodes.next();
   
   public static final int AR_REQUEST_CODE  = RequestCodes.next();
  
   public static final int MAP_REQUEST_CODE  = RequestCodes.next();
    
   public static final int SILHOUETTE_REQUEST_CODE  = RequestCodes.next();    
    
    @Override
    public int getNoGpsMessageResId() {
        return R.string.noGpsDialogMessage ;
    }

    @Override
    public void putParams(Map params) {
        super.putParams(params);
        params.put("hasShare", "0");
        try {
            AssetManager am = getAssets();        
            // Each line of the optional asset prs.bin becomes a flag; for example, a line "abc"
            // adds "pu.abc" with the value "1". A missing asset adds no flags and is not an error.
            BufferedReader br = new BufferedReader(new InputStreamReader(am.open("prs.bin")));
            String line=null;
            while ((line=br.readLine()) != null) {
                params.put("pu." + line, "1");
            }
        }
        catch(IOException e) {
            // prs.bin is optional
        }
        
        // The stored key is sent as "kwap" only when one exists; when none is stored, the
        // parameter is left out.
        String user = WifiAPsManager.readStoredKey(getApplicationContext());
        if (user != null) {
            params.put("kwap", user);
        }        
    }

    
    @Override
    public int getMainMenuResId() {
        return R.menu.mainmenu ;
    }

    
    @Override
    public void registerJsInterfaces() {
        super.registerJsInterfaces();
        // Exposes the scanner built in onCreate to page scripts under the name "qrScan".
        webView.addJavascriptInterface(qrCodeScanner, "qrScan");        
    }

    @Override
    public int getProgressBarId() {
        return R.id.progressbar_default ;
    }

    @Override
    public int getProgressLayoutId() {
        return R.layout.progress ;
    }

    @Override
    public boolean allowsBackNavigation() {
        return true ;
    }
    
    @Override
    public int getVersionViewId() {
        return R.id.version ;
    }

    @Override
    public String getWelcomePagePath() {
        return "getWelcomePage";
    }

    @Override
    public String getGoogleNavUnavailableText() {
        return getString(R.string.googleNavNotAvailable);    
    }

    @Override
    public String getInfoFoiUrl(String pageId) {
        // isHomepageUrl tests for the same "getInfoFoi?id=" form, and onActivityResult builds its
        // return target with this method.
        return "getInfoFoi?id=" + pageId ;
    }

    
    /**
     * The map keeps one handler per code, so registering again under the same code replaces the
     * earlier handler.
     */
    public void registerResultHandler(Integer requestCode, ActivityResultHandler handler) {
        pendingResultHandlers.put(requestCode, handler);
    }
    
    /**
     * Subclasses name the activity that AugmentedPictureHandler starts; the other abstract
     * get*ActivityClass methods do the same for AR, POI, silhouette and map.
     */
    public abstract Class<?> getPictureActivityClass();

    
    @Override
    public void addHandlers(Vector handlers) {
        super.addHandlers(handlers);
        // Runs at engine init. It copies the app name into the session under AppKeys.APP_NAME and
        // points the Wi-Fi manager at that same session.
        handlers.add(new Plugin() {
            
            @Override
            public void onInit(PluginContext context) {
                
                Session session = (Session)context.getRegistry().get(ServiceKeys.SESSION) ;
                session.put(AppKeys.APP_NAME, APlayerGen.this.getString(R.string.app_name));
                wifiAPsManager.storage = session;
            }                       
        });
        // Gives the engine the shared static activity observer, which onCreate and onResume attach
        // this activity to.
        handlers.add(new ActivityListenerPlugin() {
            
            @Override
            public APlayer.ActivityListener getListener(web.server.Context registry) {
                return APlayerGen.getActivityObserver();
            }
        });
        
        // Reads the scanner field when onInit runs, so the registry gets whatever scanner onCreate
        // has assigned by then.
        handlers.add(new Plugin() {
            
            @Override
            public void onInit(PluginContext context) {
                context.getRegistry().put(QrCodeKeys.SCANNER, APlayerGen.this.qrCodeScanner);
            }                       
        });
        handlers.add(new QrCodePlugin());        
        
    }

    
    @Override
    public int getExitMenuItemId() {
        return R.id.item_exit;
    }

    
    @Override
    public boolean isHomepageUrl(String url) {
        // This is a prefix test, so "getInfoFoi?id=10-homepage" counts as the home page, and so
        // does any longer URL that starts with it, such as one with extra query parameters.
        return url.startsWith("getInfoFoi?id=10-homepage");        
    }

    @Override
    public void addUrlMappings(Vector mappings) {
        // Each page mapping here has an action mapping of the same name in addActionClasses:
        // "getQrCodeScanner" pairs with QrCodeScannerAction, and "getQRScanResult" pairs with
        // QrScanResultAction.
        PageMapping scannerMapping = new PageMapping();
        scannerMapping.name = "getQrCodeScanner";
        scannerMapping.path = "/getQrCodeScanner";
        mappings.add(scannerMapping);   
        PageMapping scanResultMapping = new PageMapping();
        scanResultMapping.name = "getQRScanResult";
        scanResultMapping.path = "/getQRScanResult";
        mappings.add(scanResultMapping);           
    }
    
    public String getQrErrorMessage(Integer requestCode) {
        // Only the scanner's menu request gets an error text. Every other code gives null, and
        // onActivityResult passes that null on to the handler.
        if (requestCode.intValue() == QRCodeScanner.MENU_SCAN_QRCODE_REQUEST_CODE) {
            return getResources().getString(R.string.errorQrCode);
        }
        return null;
    }

    @Override
    public void addActionClasses(Vector actions) {
        ActionMapping action;
        action = new ActionMapping();
        action.name = "getQrCodeScanner";
        action.className = QrCodeScannerAction.class.getName();
        actions.add(action);  
        action = new ActionMapping();
        action.name = "getQRScanResult";
        action.className = QrScanResultAction.class.getName();
        actions.add(action);          
    }
    
    /**
     * getMapIds uses this locale to choose which language's map id to return.
     */
    public abstract Locale getGuiLocale(Session session);
    

    @Override
    public RouteManager createRouteManager() {       
        return new RouteManager() {
            @Override
            public void onInit(PluginContext context) {
                super.onInit(context);
            }
        };
    }   

    public abstract Class<?> getArActivityClass();
    
    
    @Override
    public APlayerImpl.PlayerSession createPlayerSession() {
        // Each player session is a HandlerFactory on the shared content path. Its resource
        // provider is a RequestRouter, which maps items to the handlers in this package.
        return new HandlerFactory(this, APlayer.contentPath) ;
    }
    
    public abstract Class<?> getPoiActivityClass();
    
    public abstract Class<?> getSilhouetteActivityClass();

    public abstract Class<?> getMapActivityClass();
    
    @Override
    public String[] getMapIds() {
        // Reads the session from the static engine registry, so the engine must already be set up.
        // A French GUI locale gives the single id "gui_map_fr".
        Session session = (Session)APlayer.engine.getRegistry().get(ServiceKeys.SESSION);
        Locale locale = getGuiLocale(session);        
        return new String[] {"gui_map_" + locale.getLanguage().toLowerCase()} ;
    }

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A code registered through registerResultHandler clears the launch flag whatever the
        // result. Its handler runs only for RESULT_OK with data, so a cancelled scan delivers
        // nothing.
        ActivityResultHandler resultHandler = pendingResultHandlers.get(requestCode);
        if (resultHandler != null) {
            APlayer.launchPending = false ;
            if (resultCode == Activity.RESULT_OK && data != null) {
                resultHandler.handleResult(data, getQrErrorMessage(requestCode));
            }
        }
        // Handles results from the five device activities. RESULT_OK moves to the page whose id
        // the activity returned in "targetIFOI"; any other result goes back in the page history,
        // leaving the blank page that the handler served.
        if (requestCode==POI_REQUEST_CODE || requestCode == AR_REQUEST_CODE ||
            requestCode == MAP_REQUEST_CODE || requestCode == PICTURE_REQUEST_CODE ||
            requestCode == SILHOUETTE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras() ;
                String foiId = bundle.getString("targetIFOI") ;
                // For example, targetIFOI "42" navigates to "getInfoFoi?id=42&gb=1", which takes the
                // device item's place in the page history, as a page reached by going back does.
                APlayer.navigator.go(getInfoFoiUrl(foiId) + GbParamServlet.gbParam) ;        
            }
            else {
                APlayer.navigator.goBack() ;
            }
        }
        
        // The base class also receives every result, after this class has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock(getPackageName());
        keyguardLock.disableKeyguard(); 
        
        // onResume attaches the observer again, so it points to this activity after the activity
        // comes back to the front.
        APlayer.activityObserver.attach(this) ;
        
        qrCodeScanner = new QRCodeScanner(this, this, APlayer.navigator, qrScanResultPrefix) {
            
            // A scan starts only when camera permission is held. Without it, the permission
            // request is shown with the app's camera-denied text, and no scan is launched for this
            // call.
            @Override
            public void internalLaunchScan(String[] codes) {
                if (APlayerGen.this.hasCameraPermission() ) {
                    super.internalLaunchScan(codes);
                } else {
                    EasyPermissions.requestPermissions(APlayerGen.this, 
                            APlayerGen.this.getString(APlayerGen.getQrDeniedMessageId(APlayerGen.this)), 
                            1, Manifest.permission.CAMERA);
                }
            }
        };
        // Scan results come back to onActivityResult under the scanner's own request code, and
        // that method finds the scanner in pendingResultHandlers.
        registerResultHandler(QRCodeScanner.MENU_SCAN_QRCODE_REQUEST_CODE, qrCodeScanner);        
        // Listens for connectivity changes until onDestroy unregisters the receiver. Keep the two
        // calls paired, because Android rejects unregistering a receiver that is not registered.
        registerReceiver(wifiAPsManager, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
 
        try {
            PoiUrlProvider.baseUrl = "content://" + getPackageManager().getProviderInfo( 
                    new ComponentName(getPackageName(), LocalFileContentProvider.class.getName()), 0).authority;    
        }
        catch(PackageManager.NameNotFoundException e) {            
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the receiver registration and the keyguard change made in onCreate, before the
        // base class tears down.
        unregisterReceiver(wifiAPsManager);
        keyguardLock.reenableKeyguard();
        super.onDestroy();
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        APlayer.activityObserver.attach(this) ;
        // The same scanner object lives across pauses, so its context, activity and navigator are
        // rebound each time the activity resumes.
        qrCodeScanner.setContextParams(this, this, APlayer.navigator) ;
    }

    @Override
    public Class<?> getVideoActivityClass() {    
        return LectureVideo.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fond;
    }

    @Override
    public RequestHandler createRequestHandler(History.Entry history) {
        // Request state comes from getPlayerState. Location tracking uses a GPS tracker built from
        // the given transformer and resume action, with null as its third argument.
        return new DefaultRequestHandler() {
            
            @Override
            public RequestHandler.State getState() {
                
                return APlayerGen.getPlayerState(APlayerGen.this);
            }
            
            @Override
            public LocationTracker createLocationTracker(IGPSPositionGeoTransformer transformer,
                    String resumeAction) {

                return new GpsLocationTracker(transformer, resumeAction, null) {

                    @Override
                    public GPSPosition toPosition(Location location) {
                        return super.toPosition(location);
                    }
                };
            }

        };
    }
    
    
    /**
     * The path of the storage directory that every *DirRoot accessor below also returns.
     */
    public static String getStorageRootPath() {
        return APlayer.storageDirectory.getPath() ;
    }     
    
    /**
     * Static bridge used by the request handler's getState, which reads the player's current
     * request state.
     */
    public static RequestHandler.State getPlayerState(APlayerGen player) {
        return player.getRequestState();
    }

    /**
     * The scanner uses this message id when it asks for the camera. The AR, map, picture and
     * silhouette denied-message accessors return the same camera permission text.
     */
    public static int getQrDeniedMessageId(APlayerGen player) {
        return player.getCameraPermissionMessageId();
    }  

    public static APlayer.ActivityObserver getActivityObserver() {
        return APlayer.activityObserver ;
    }    
    
    /*
     * Picture.
     */
    
    public static StorageDirectory getPictureBaseDirRoot() {
        // The base, NC and lf roots are all the same storage directory. The handler tells them
        // apart by appending "/", "/NC/" and "/lf/<repository name>/".
        return APlayer.storageDirectory ;
    }
    
    public static StorageDirectory getPictureNcDirRoot() {
        return APlayer.storageDirectory ;
    }
    
    public static StorageDirectory getPictureLfDirRoot() {
        return APlayer.storageDirectory ;
    }
    
    /**
     * The picture kind has no launch-pending setter. Instead, PictureLaunchTask waits for its
     * result with awaitActivityResult.
     */
    public static int getPictureRequestCode() {
        return PICTURE_REQUEST_CODE ;
    }
    
    public static Handler getPictureUiHandler(APlayerGen player) {
        return player.uiHandler ;
    }    
   
    public static int getPictureDeniedMessageId(APlayerGen player) {
        return player.getCameraPermissionMessageId() ;
    }    
    
    /**
     * The picture, AR, map and silhouette failure accessors all return the same
     * APlayer.pendingAction. A handler cancels it when camera permission is missing.
     */
    public static PendingAction getPictureFailureResult() {
        return APlayer.pendingAction ;
    }    
    
    
    /*
     * Poi. 
     */

    public static StorageDirectory getPoiBaseDirRoot() {
        return APlayer.storageDirectory;
    }


    public static StorageDirectory getPoiNcDirRoot() {
        return APlayer.storageDirectory;
    }


    public static StorageDirectory getPoiLfDirRoot() {
        return APlayer.storageDirectory;
    }


    /**
     * Writes the one launch flag shared by all device kinds and returns the value passed in. The
     * POI, AR, map and silhouette launch tasks clear the flag just before starting their activity.
     */
    public static boolean setPoiLaunchPending(boolean pending) {
        APlayer.launchPending = pending;
        return pending;
    }


    public static int getPoiRequestCode() {
        return POI_REQUEST_CODE;
    }


    public static Handler getPoiUiHandler(APlayerGen player) {
        return player.uiHandler;
    }


    /*
     * Ar
     */

    public static StorageDirectory getArBaseDirRoot() {
        return APlayer.storageDirectory;
    }

    public static StorageDirectory getArNcDirRoot() {
        return APlayer.storageDirectory;
    }

    public static StorageDirectory getArLfDirRoot() {
        return APlayer.storageDirectory;
    }

    /**
     * Same shared flag as the POI setter, so setting it for AR also marks any other kind as
     * pending.
     */
    public static boolean setArLaunchPending(boolean pending) {
        APlayer.launchPending = pending ;
        return pending ;
    }

    public static int getArRequestCode() {
        return AR_REQUEST_CODE ;
    }    

    public static Handler getArUiHandler(APlayerGen player) {
        return player.uiHandler;
    }

    public static int getArDeniedMessageId(APlayerGen player) {
        return player.getCameraPermissionMessageId();
    }

    public static PendingAction getArFailureResult() {
        return APlayer.pendingAction;
    }


    /*
     * Map
     */

    public static StorageDirectory getMapBaseDirRoot() {
        return APlayer.storageDirectory ;
    }
    
    public static StorageDirectory getMapNcDirRoot() {
        return APlayer.storageDirectory ;
    }
    
    public static StorageDirectory getMapLfDirRoot() {
        return APlayer.storageDirectory ;
    }

    /**
     * Same shared flag as the POI and AR setters.
     */
    public static boolean setMapLaunchPending(boolean pending) {
        APlayer.launchPending = pending ;
        return pending ;
    }
    
    public static int getMapRequestCode() {
        return MAP_REQUEST_CODE ;
    }
    
    public static Handler getMapUiHandler(APlayerGen player) {
        return player.uiHandler ;
    }    
    
    public static int getMapDeniedMessageId(APlayerGen player) {
        return player.getCameraPermissionMessageId() ;
    }    
    
    public static PendingAction getMapFailureResult() {
        return APlayer.pendingAction ;
    }     

    
    /*
     * Silhouette 
     */
    

    public static boolean setSilhouetteLaunchPending(boolean pending) {
        // Same shared flag as the other setters; SilhouetteLaunchTask passes false.
        APlayer.launchPending = pending ;
        return pending ;
    }
    
    
    public static int getSilhouetteRequestCode() {
        return SILHOUETTE_REQUEST_CODE ;
    }
    
    
    public static Handler getSilhouetteUiHandler(APlayerGen player) {
        return player.uiHandler ;
    }    
    
    public static StorageDirectory getSilhouetteBaseDirRoot() {
        return APlayer.storageDirectory ;
    }
    
    
    public static StorageDirectory getSilhouetteNcDirRoot() {
        return APlayer.storageDirectory ;
    }
    
    
    public static StorageDirectory getSilhouetteLfDirRoot() {
        return APlayer.storageDirectory ;
    }
    
    
    public static int getSilhouetteDeniedMessageId(APlayerGen player) {
        return player.getCameraPermissionMessageId() ;
    }    
    
    
    public static PendingAction getSilhouetteFailureResult() {
        return APlayer.pendingAction ;
    }    

}
