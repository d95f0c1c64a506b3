/*
 * Defines the base player activity for the tour app: it keeps the keyguard off while running,
 * exposes itself and a share helper to the WebView's JavaScript, builds the map and
 * augmented-reality views, and configures the embedded request server. configureRequestContext
 * assembles one AppConfig of URL templates, plugins, action-to-servlet mappings and path-to-action
 * page mappings, letting subclasses append through the add* hooks and swap parts through the
 * create* factories. Static fields are shared between the activity, the renderers and the plugins:
 * the engine created by the handler factory, the last forced view rectangle, the AR distance limit
 * and the media duration cache.
 */
package com.briravio.application.paprika;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import app.text.Messages;
import app.core.layer.PoiLayer;
import core.platform.data.tours.setup.plugins.ToursPlugin;
import core.platform.data.tours.setup.plugins.ToursSetupPlugin;
import c.a.drawing.DrawingConstants;
import c.a.poi.PoiInitializer;
import c.a.font.DisplaySettingsInitializer;
import c.a.gkd.GkdInitializer;
import c.a.text.TextConstants;
import app.core.filter.PoiFilters;
import core.platform.lookup.SessionKeys;
import app.handler.MapPageHandler;
import app.handler.PositionInfoHandler;
import app.handler.SessionSetupListener;
import app.map.alert.AlertStepNotVisitedPage;
import app.map.alert.AlertStopTourPage;
import app.map.alert.AlertTourNotStartedPage;
import app.map.alert.ExtendedMapFactory;
import app.map.alert.FoiInfoPage;
import app.map.alert.MapSelectionFallbackPage;
import app.map.alert.MapSelectionPage;
import app.map.alert.MapSvgPage;
import app.map.alert.PoiInfoHandler;
import app.map.alert.PoiInfoServlet;
import app.map.alert.PoiNumberServlet;
import app.map.alert.PoiPageServlet;
import app.map.alert.PoiScrollHandler;
import app.map.alert.QuizAnswerServlet;
import app.map.alert.RouteListServlet;
import app.map.alert.RoutePoisServlet;
import app.map.alert.RoutesHandler;
import app.map.alert.TourMapServlet;
import app.map.alert.WelcomeServlet;
import c.a.cache.n.h.DiaporamaFileProvider;
import app.init.AppKeys;
import app.init.PaprikaAppInitializer;
import app.poinumber.PoiNumberPlugin;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import app.eldenor.PageManagerPlugin;
import app.base.PaprikaMapSupport;
import app.web.page.DiaporamaHelper;
import app.core.AppEnvironment;
import core.platform.model.ResponseHandler;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.model.content.path.ContentPath;
import app.geometry.distance.ThresholdDistance;
import app.core.platform.location.PositionFix;
import app.core.platform.location.tracking.LocationTracker;
import app.resources.ResourceProvider;
import app.core.platform.content.source.PoiSource;
import app.tour.result.ResultIterator;
import c.a.o.i.b.ItemProvider;
import app.core.data.tour.TourContext;
import core.platform.model.tour.poi.filter.route.RouteFilter;
import core.platform.model.tour.ui.home.TourHomeActivity;
import core.platform.player.HandlerFactory;
import core.platform.player.MapModel;
import core.platform.player.MapModelFactory.MapModelBuilder;
import app.core.player.RouteManager;
import app.media.DurationProvider;
import app.media.MediaConstants;
import app.media.MediaDurationCache;
import app.page.GoPageServlet;
import app.page.GoServlet;
import c.a.geo.transform.GeoTransformer;
import c.a.geo.transform.SphericalMercatorTransformer;
import app.poi.PoiKeys;
import core.platform.server.Dispatcher;
import core.platform.server.Dispatcher.Request;
import core.platform.server.RequestContext;
import core.platform.server.ServiceException;
import core.platform.server.config.ActionMapping;
import core.platform.server.config.AppConfig;
import core.platform.server.config.PageMapping;
import core.platform.server.config.UrlMapping;
import core.platform.server.engine.MapEngine;
import core.platform.server.engine.impl.EngineImpl;
import app.thumb.cache.ThumbInitListener;
import app.thumb.cache.ThumbnailLookup;

import d.a.Plugin;
import d.a.PluginContext;
import service.api.io.ResponseWriter;

import com.briravio.android.APlayer;
import com.briravio.android.APlayerSDK17;
import com.briravio.android.APlayerSDK26;
import com.briravio.android.gles.AugmentedRealityGlView;
import com.briravio.android.gles.GlesMapRenderer;
import com.briravio.villagegauloisDLFR.LectureVideo;
import com.briravio.portal.userlocator.IPosition;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class APlayerImpl extends APlayerSDK26
{

	/**
	 * Distance limit used by isPoiTooFar. Because it is static, a value parsed from the session
	 * parameter in the registry plugin below lasts beyond that session.
	 */
	public static float maxDistanceForAR = 5000.0f;
    public ShareDialog shareDialog = new ShareDialog();
    /**
     * -1 means no view rectangle is stored yet. Only forceViewOnTwoPointsWithBestDetails writes
     * real corners, and initMapCenter checks only x1 and y1 against -1.
     */
    public static float viewX1 = -1, viewY1 = -1, viewX2 = -1, viewY2 = -1;
    /**
     * Replaced on every onCreate, re-pointed at the current activity in onResume, and published to
     * the registry under MediaConstants.durationKey. The cast in onResume relies on this holding a
     * MediaDurationCache.
     */
    public static DurationProvider durationProvider;
    /**
     * Assigned when ArMapView.createRenderer runs, so it stays null until an AR view has built its
     * renderer.
     */
    public AugmentedRealityGlView.ArRenderer arRenderer;
    /** Keeps the keyguard off while the player lives; re-enabled in onDestroy. */
    private KeyguardManager.KeyguardLock lock;
	
	/**
	 * One static cache shared by every instance; ThumbInitListener.createComputer initializes it
	 * with the session and the activity's cache directory.
	 */
	public static DiaporamaFileProvider offlineCache = new DiaporamaFileProvider();
	
	@Override
	public Class<?> getVideoActivityClass() {
		return LectureVideo.class;
	}
	
    @Override
    public void onDestroy() {
        // Depends on onCreate having set lock, since lock is only assigned there.
        lock.reenableKeyguard();
        super.onDestroy();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
        // The lock is tagged with the package name.
        lock = keyguardManager.newKeyguardLock(getPackageName());
        // The keyguard stays off for this package until the activity is destroyed.
        lock.disableKeyguard();
        // Focus is requested at start so key input reaches the WebView immediately.
        webView.requestFocus(View.FOCUS_DOWN);
        // On touch down or up the WebView takes focus back if it lost it. Returning false leaves
        // the event unconsumed, so the WebView still handles the touch normally.
        webView.setOnTouchListener(new View.OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus())
                        {
                            v.requestFocus();
                        }
                    break;
                    default:
                    break;
                }
                return false;
            }
        });
        durationProvider = new MediaDurationCache(this);
        // Page JavaScript reaches the share sheet as shareDialog.show().
        webView.addJavascriptInterface(shareDialog, "shareDialog");
    }

    @Override
    public void initWebView()
    {
        super.initWebView();
        // The whole activity is exposed to page JavaScript as "app". On newer Android versions
        // only methods annotated @JavascriptInterface are callable from the page.
        webView.addJavascriptInterface(this, "app");
    }
	
	/**
	 * Returns the value it stored, like the other static setters here.
	 */
	public static float setMaxDistanceForAR(float maxDistanceForAR) {
		return APlayerImpl.maxDistanceForAR=maxDistanceForAR;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MediaDurationCache)durationProvider).setContext(this);
	}

    @Override
    public String getHomeActivityClassName() 
    {
        return TourHomeActivity.class.getName();
    }
	
	/**
	 * Returns the same APlayer.engine as getActiveEngine; it is null until the handler factory's
	 * create has run.
	 */
	public static MapEngine getEngine()
	{
		return APlayer.engine;
	}
		
	public static MapEngine setEngine(MapEngine engine)
	{
		return APlayer.engine = engine;
	}

	/**
	 * Two map ids; the renderer copies them once when it is constructed, so overriding this only
	 * affects renderers created afterwards.
	 */
	public String[] getMapIds()
	{
		return new String[] {"gui_map_fr","gui_map_en"};
	}
	
	@Override
	public GlesMapRenderer createMapRenderer()
	{
		return new GlesMapRenderer()
		{
			public String[] mapIds=APlayerImpl.this.getMapIds();
			@Override
			public List<String> getMapIHMIds()
			{
				return Arrays.asList(mapIds);
			}
			
			// Chooses the URL opened when a map tooltip is tapped. Example with session search id
			// "t1": POI "p5" in the lookup map gives "getInfoFoi?id=p5&poiToScrollTo=p5". If "p5"
			// is not in the map and the style flag is not TRUE, it gives
			// "getAlertNonPushedPoi?poiId=p5&tourId=t1&poiToScrollTo=p5". With no search id, a
			// page found by the PageManager gives "getAlertNonStartedTour?tourId=…", and otherwise
			// the result is an empty string.
			@Override
			public String getTootltipOnClickUrl(String idOfPoint)
			{
				String result;
				// Requires the engine to be set already, since getActiveEngine() is dereferenced
				// directly.
				web.server.Context registry = APlayerImpl.getActiveEngine().getRegistry();
				Session session = (Session) registry.get(ServiceKeys.SESSION);
				String searchId = (String) session.get(PoiKeys.searchKey);
				// When the POI is not in the lookup map, a missing flag counts as false.
				Boolean isStyle = (Boolean) session.get(AppKeys.styleKey);
                PoiFilters lookup = (PoiFilters) session.get(SessionKeys.POI_LOOKUP);
                Map<?, ?> poiMap = null;
                if (lookup != null)
                {
                    poiMap = lookup.getMap();
                }
              
				if (searchId != null)
				{
					if ((poiMap != null && poiMap.containsKey(idOfPoint)) || Boolean.TRUE.equals(isStyle))
						result="getInfoFoi?id="+ idOfPoint + "&poiToScrollTo="+ idOfPoint;
					else
						result="getAlertNonPushedPoi?poiId="+ idOfPoint + "&tourId=" + searchId + "&poiToScrollTo="+ idOfPoint;
				}
				else
				{
					// The PageManager must be in the registry under PageConstants.name; pageOf
					// returning null leads to the empty URL.
					PageManager manager = (PageManager) registry.get(PageConstants.name);
					String tourPage = manager.pageOf(idOfPoint);
					if (tourPage != null)
						result="getAlertNonStartedTour?tourId=" + tourPage + "&poiToScrollTo="+ idOfPoint;
					else
						result="";
				}
				return result;
			}
			
			
			@Override 
			public void initMapCenter(MapModel map)
			{
                // With no stored rectangle, the default centering is used. Otherwise the last
                // forced rectangle is refitted to this renderer's current width and height.
                if (getViewX1() == -1 && getViewY1() == -1)
                {
                	super.initMapCenter(map);
                }
                else 
                {
                    forceViewOnTwoPointsWithBestDetails(getViewX1(), getViewY1(), getViewX2(), getViewY2(), this._width, this._height, true);
                }
			}
			
            // The corners are saved in the static fields before delegating, so a later
            // initMapCenter, even on a new renderer, restores the same view.
            @Override
            public void forceViewOnTwoPointsWithBestDetails(float x1, float y1, float x2, float y2) {
            	setViewX1(x1);
            	setViewY1(y1);
            	setViewX2(x2);
            	setViewY2(y2);
            	super.forceViewOnTwoPointsWithBestDetails(x1, y1, x2, y2);
            }
			
			
		};
	}

	@Override
	public AugmentedRealityGlView createArView()
	{
		// Uses the shared map model, a 2.0f screen percentage and the active engine's registry, so
		// the engine must exist before the AR view is created.
		return new ArMapView(this, APlayer.mapModel, getZoomThreshold(), 2.0f,getActiveEngine().getRegistry());
	}

	@Override
	public APlayer.JsSoundPlayer createSoundPlayer() {
		return new APlayerSDK17.MediaSoundPlayer(false);
	}

	/**
	 * AR view that starts with the map hidden in landscape mode, resolves POI page URLs from
	 * session state, and warns once when all POIs are beyond maxDistanceForAR.
	 */
	public class ArMapView extends AugmentedRealityGlView {
		
		/**
		 * Set to true once the too-far dialog has been shown, so later location updates skip it
		 * until something calls setAlertShown(false).
		 */
		public boolean alertShown = false;

		public ArMapView(Context context, MapModel map, float zoomThreshold, float percentageOfScreen, web.server.Context registry) 
		{
			super(context, map, zoomThreshold, percentageOfScreen, registry);			
            setMapAsVisible(false);
            setMainAppIsLandscape(true);
		}
		
		@Override
		public ArRenderer createRenderer() {
			APlayerImpl.this.arRenderer = new NativeRenderer();
			return APlayerImpl.this.arRenderer;
		}

		@Override
		public String resolvePoiPageUrl(String id, Session session) {
			PoiFilters lookup = (PoiFilters) session.get(SessionKeys.POI_LOOKUP);
			Map<?, ?> map = null;
			if (lookup != null)
			{
				map = lookup.getMap();
			}
			String searchId = (String) session.get(PoiKeys.searchKey);
			Boolean isStyle = (Boolean) session.get(AppKeys.styleKey);
			return ((map != null && map.containsKey(id)) || Boolean.TRUE.equals(isStyle)) ? "getInfoFoi?id="+ id : "getAlertNonPushedPoi?poiId="+ id + "&tourId=" + searchId;
		}

        @Override
        public void updateLocation(float x, float y, float altitude, float bearing, float accuracy, int orientation) {
        	super.updateLocation(x, y, altitude, bearing, accuracy, orientation);
    		if(APlayerImpl.checkPoiTooFar(APlayerImpl.this, x, y, getActiveEngine().getRegistry())) {
				// The dialog is built inside a runnable posted to cameraHandler instead of on the
				// calling thread.
				cameraHandler.post(new Runnable()
				{
					@Override
					public void run() {
						
						// The flag is checked inside the runnable, so several checks queued on the
						// same handler before the first one runs still yield one dialog.
						if(!isAlertShown()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				        
				        builder.setMessage(Messages.get("TooFar.message"))
				        .setTitle(Messages.get("TooFar.title"))
				        .setPositiveButton(Messages.get("TooFar.ok"), new DialogInterface.OnClickListener() {
				            // OK only dismisses the dialog; the cancel button navigates back
				            // through the page changer.
				            public void onClick(DialogInterface dialog, int id) {
				            }
				        })
				        .setNegativeButton(Messages.get("TooFar.cancel"), new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {
				            	APlayerImpl.getPageChanger().goBack();
				            }
				        });
				        builder.create();
				        builder.show();
				        setAlertShown(true);
						}
					}
							});
			}
        }

	
		/**
		 * Renderer that records the native object pointer in _cppPointer and hides the map again
		 * once the native object exists.
		 */
		public class NativeRenderer extends ArRenderer {
			@Override
			public long initCppObject() {
				long instanceId=_cppPointer=super.initCppObject();
				ArMapView.this.setMapAsVisible(false);
				return instanceId;
			}

		}
		
		public boolean isAlertShown() {
			return alertShown;
		}

		public boolean setAlertShown(boolean alertShown) {
			return this.alertShown=alertShown;
		}

		public Activity getHostActivity() {
			return activity;
		}

		
	}

	@Override
	public boolean isOptionEnabled() {
		return false;
	}

	@Override
	public boolean isAlternativeModeEnabled() {
		return false;
	}

	/**
	 * The factory's create builds an EngineImpl and publishes it as the static engine that
	 * getActiveEngine and the renderers read. If registration fails, the flag stays unset and null
	 * is returned.
	 */
	@Override
	public HandlerFactory createHandlerFactory()
	{
		HandlerFactory provider = new HandlerFactory(getPlayerSettings().getRootPath())
		{
			@Override
			public Dispatcher create(Request request, Plugin[] handlers) throws ServiceException
			{
				EngineImpl result = new EngineImpl((RequestContext) request, handlers);
				APlayerImpl.setEngine(result);
				return result;
			}
		};
		
		if(registerHandlerFactory(provider)) {
			APlayer.handlerFactoryRegistered=true;
		}
		else {
			provider=null;
		}
		
		return provider;
	}

	@Override
	public boolean matchesMapUrl(String url)
	{
		// Plain substring test: besides "getMap", any URL containing "getMapAR", "getMapPage",
		// "getMapIFoi" or "getMapForThisTour" also matches.
		return  url.contains("getInfoFoi?id=20-map") || url.contains("getMap");
	}

	
	@Override
	public MapModelBuilder createMapModelBuilder()
	{
		// Both coordinate transformers are set on the builder before it is returned.
		MapModelBuilder builder = new MapModelBuilder();

		builder.mercator= new SphericalMercatorTransformer();
		builder.geo = new GeoTransformer();
		return builder;
	}
	

	/**
	 * Alert plugin that puts a VibrationEffectPlayer into each configured session under
	 * SessionKeys.VIBRATION.
	 */
	public class VibrationOnAlert extends APlayer.AlertPlugin {
		public VibrationOnAlert() {
			
		}
		@Override
		public void configureSession(Session session) {
            // The activity is passed as both the owning player and the Android context.
            VibrationEffectPlayer effectPlayer = new VibrationEffectPlayer(APlayerImpl.this, APlayerImpl.this, -1);
            session.put(SessionKeys.VIBRATION, effectPlayer);
		}

	}
	
    @Override
    public Plugin createAlertPlugin() {
        return new VibrationOnAlert();
    }
	

	
	/**
	 * These static accessors hold the view rectangle shared with the renderer's initMapCenter and
	 * forceViewOnTwoPointsWithBestDetails overrides.
	 */
	public static float getViewX1() {
		return viewX1;
	}

	public static float setViewX1(float viewX1) {
		return APlayerImpl.viewX1 = viewX1;
	}

	public static float getViewY1() {
		return viewY1;
	}

	public static float setViewY1(float viewY1) {
		return APlayerImpl.viewY1 = viewY1;
	}

	public static float getViewX2() {
		return viewX2;
	}

	public static float setViewX2(float viewX2) {
		return APlayerImpl.viewX2 = viewX2;
	}

	public static float getViewY2() {
		return viewY2;
	}

	public static float setViewY2(float viewY2) {
		return APlayerImpl.viewY2 = viewY2;
	}

	
	public static MapEngine getActiveEngine()
	{
		return APlayer.engine;
	}
	
	/**
	 * Returns APlayer.navigator; the too-far dialog's cancel button goes back through it.
	 */
	public static APlayer.JSPageChanger getPageChanger() {
		return APlayer.navigator;
	}
	
	public static MapModel getMapModel() {
		return APlayer.mapModel;
	}
	
	public static WebView getWebView(APlayerImpl instance) {
		return instance.webView;
	}
	
	/**
	 * JavaScript-callable share helper. It sends the map model's "share.url" property as plain
	 * text, falls back to a fixed default when that property is null or empty, and opens a chooser
	 * titled with the localized "menu.share" text.
	 */
	public class ShareDialog {

     @JavascriptInterface
     public void show() {
         Intent shareIntent = new Intent(Intent.ACTION_SEND);
         shareIntent.setType("text/plain");

         String shareUrl = getMapModel().getProperty("share.url");
         if (shareUrl == null || shareUrl.length() == 0) {
         	shareUrl = "http://studio.example";
         }
         shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
         APlayerImpl.this.startActivity(Intent.createChooser(shareIntent,Messages.get("menu.share")));
     }		

	}
	
	public class PlayerSession extends APlayerSDK26.BasePlayerSession {

		public PlayerSession(ContentPath contentPath) {
			super(contentPath);
		}

		@Override
		public ResponseHandler createResponseHandler(boolean forActions, Session session) {
			// Each server message is shown as a toast posted to the WebView's handler. A non-null
			// client message is then passed to handleClientMessage on the calling thread, without
			// waiting for the toast.
			return new ResponseHandler(getServerContext(), session)
			{

				@Override
				public void onMessage(ResponseWriter out, String message, String fromClient) {
					APlayerImpl.getWebView(APlayerImpl.this).getHandler().post(new Runnable()
					{
						@Override
						public void run() {
							Toast.makeText(APlayerImpl.this, message, 1000).show();
						}
					});
					if (fromClient != null)
					{
						PlayerSession.this.handleClientMessage(fromClient);
					}
				}
			};
		}

		@Override
		public ResourceProvider createResourceProvider(web.server.Context registry)
		{
			// The map support's POI layer is delegated to this session's getPoiLayer.
			ResourceProvider provider = new PaprikaMapSupport()
			{

				@Override
				public PoiLayer createPoiLayer() {
					return PlayerSession.this.getPoiLayer();
				}
			};
			return provider;
		}

		@Override
		public int getIdentifier() {
			// Derived from the package name's hash, so every session in the same app gets the same
			// identifier, and it may be negative.
			return APlayerImpl.this.getPackageName().hashCode();
		}

		
	}
	
	/**
	 * Returns true only when a POI source exists, the session's tracker is active with a non-empty
	 * fix, and the nearest POI with a non-negative distance is farther than maxDistanceForAR.
	 * Example with a limit of 5000: distances -1, 7000 and 6200 give a minimum of 6200, so the
	 * result is true. Adding a POI at 300 makes it false. If every distance is negative, minValue
	 * stays Float.MAX_VALUE and the result is false.
	 */
	public final boolean isPoiTooFar(float x,float y, web.server.Context registry) {
		
		PoiSource poiSource= (PoiSource) registry.get(AppKeys.poiSourceKey);
		if(poiSource!=null) {
		Session session =(Session)registry.get(ServiceKeys.SESSION);
		TourContext context = session.getTourContext();  
		PositionFix fix;	
		LocationTracker tracker = session.getTracker();
		ThresholdDistance distance = null;
		if (tracker != null && tracker.isActive()) {
			fix = tracker.getFix(1);
			// An empty fix leaves distance null, which skips the POI scan entirely.
			if (fix.count() > 0) {
				IPosition position = fix.getPosition();
				distance = new ThresholdDistance();
				// The reference point is the centre of the tracked position, with Float.MAX_VALUE
				// as the threshold.
				distance.configure(position
						.getCenterX(), position.getCenterY(), Float.MAX_VALUE);
			}
		}
		if(distance!=null) {
		ResultIterator poiIterator=poiSource.iterator();
		float minValue= Float.MAX_VALUE;
		while(poiIterator.hasNext()) {
			float distanceFromPoi=DiaporamaHelper.getDistance(poiIterator.next(), distance, context);
			// Negative distances are ignored and never become the minimum.
			if (distanceFromPoi >= 0 && minValue > distanceFromPoi) {
				minValue = distanceFromPoi;
			}
		}
			if(minValue!=Float.MAX_VALUE && minValue>maxDistanceForAR) {
				return true;
			}
		}
		}
		return false;
	}

	/**
	 * Static entry point that ArMapView uses to reach the instance check.
	 */
	public static boolean checkPoiTooFar(APlayerImpl instance,float centerX, float centerY,web.server.Context registry) {
		return instance.isPoiTooFar(centerX, centerY, registry);
	}

    @Override
    public void configureRequestContext(RequestContext context)
    {
        // Builds the configuration in a fixed order: URL templates, handlers, actions, then pages.
        // Each list goes through its subclass hook before the next list starts, and the finished
        // config is stored in the context only at the end.
        AppConfig config = new AppConfig();
        config.urlMappings = new Vector<>();
        {
            UrlMapping mapping = new UrlMapping();
            mapping.name = "URLToGoWhenError";
            mapping.url = "./getRoute";
            config.urlMappings.add(mapping);
        }
        {            
            UrlMapping urlMapping = new UrlMapping();
            urlMapping.name = "URLToShowIFoi";
            // #ID is a token inside the URL template, not a literal id.
            urlMapping.url = "go?url=getInfoFoi&id=#ID";
            config.urlMappings.add(urlMapping);
        }
        
        
        config.handlers = new Vector<>();

        
        // Handlers are registered in the order added here; the factories below can be overridden
        // to change individual entries.
        config.handlers.add(createRouteManager());
        config.handlers.add(createPlayerSession());
        config.handlers.add(new ToursPlugin());
        config.handlers.add(new GkdInitializer());
        config.handlers.add(new PoiInitializer()
        {

            @Override
            public ItemProvider createPoiCategory(Session session) {
                ItemProvider filter = null;
                AppEnvironment environment = (AppEnvironment) session.get(ServiceKeys.ENVIRONMENT);
                // The session must hold an AppEnvironment under ServiceKeys.ENVIRONMENT. When
                // RouteFilter does not support that environment, null is returned as the category
                // provider.
                if (RouteFilter.isSupported(environment.getEnvironmentName()))
                {
                    filter = new RouteFilter();
                }
                return filter;
            }
            
        });
       
        config.handlers.add(new SessionSetupListener());
        config.handlers.add(createTourStore());
        config.handlers.add(createPoiStore());
        config.handlers.add(new Plugin() {
			
			@Override
			public void onInit(PluginContext event) {
				// The activity itself is registered as the pen drawer and as the player.
				event.getRegistry().put(DrawingConstants.PEN_DRAWER, APlayerImpl.this);
		        event.getRegistry().put(TextConstants.PLAYER, APlayerImpl.this);
		        event.getRegistry().put(MediaConstants.durationKey, durationProvider);

	            Session session = (Session) event.getRegistry().get(ServiceKeys.SESSION);
	            // Parsed with Integer.parseInt: "4500" sets 4500.0f, while "4500.5" or "abc" throw
	            // and leave the current limit unchanged. A missing or empty parameter also keeps
	            // it.
	            String maxDistanceString = session.getParameter("maxDistanceForAR");
	      
	            if (maxDistanceString != null && maxDistanceString.length() != 0) {
	            	try {
	            		APlayerImpl.setMaxDistanceForAR(Integer.parseInt(maxDistanceString));
	            	}
	            	catch (NumberFormatException e) {
	            		// keep the previous distance
	            	}
	            }		
			}
		});
        config.handlers.add(new ToursSetupPlugin());
        config.handlers.add(new PoiNumberPlugin());
        config.handlers.add(new DisplaySettingsInitializer());
        
        config.handlers.add(new ThumbInitListener() {		
			
			@Override
			public ThumbnailLookup createComputer(web.server.Context registry) {
		        // The same static cache is re-initialized with the current session on each call
		        // and then returned.
		        offlineCache.initialize((Session) registry.get(ServiceKeys.SESSION),getCacheDir());

				return offlineCache;
			}
		});
        // Subclasses append extra handlers here, after all the defaults.
        addHandlers(config.handlers);
        
        // Each action binds a name to a servlet class name; the page mappings below route URL
        // paths to these same names.
        config.actions = new Vector<>();
        	{
	        	ActionMapping mapping=new ActionMapping();
	        	mapping.name="goBack";
	        	mapping.className=GoPageServlet.class.getName();
	            config.actions.add(mapping);
        	}
        	{
	        	ActionMapping mapping=new ActionMapping();
	        	mapping.name="go";
	        	mapping.className=GoServlet.class.getName();
	            config.actions.add(mapping);
        	}
        	{
	            ActionMapping mapping = new ActionMapping();
	            mapping.name = "getRoutePOIs";
	            mapping.className = RoutePoisServlet.class.getName();
	            config.actions.add(mapping);
        	}
            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "getMapIFoi";
                mapping.className = MapSelectionFallbackPage.class.getName();
                config.actions.add(mapping);
            }
            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "getMapPage";
                mapping.className = MapPageHandler.class.getName();
                config.actions.add(mapping);
            }

            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "getMapIFoiList";
                mapping.className = MapSelectionPage.class.getName();
                config.actions.add(mapping);
            }

            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "getInfoFoi";
                mapping.className = PoiPageServlet.class.getName();
                config.actions.add(mapping);
            }
            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "tt.txt";
                mapping.className = PositionInfoHandler.class.getName();
                config.actions.add(mapping);
            }

            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "cm.svg";
                mapping.className = ExtendedMapFactory.class.getName();
                config.actions.add(mapping);
            }
            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "selectRoute";
                mapping.className = PoiInfoHandler.class.getName();
                config.actions.add(mapping);
            }

            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "getWelcomePage";
                mapping.className = WelcomeServlet.class.getName();
                config.actions.add(mapping);
            }
            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "getQuizzAnswer";
                mapping.className = QuizAnswerServlet.class.getName();
                config.actions.add(mapping);
            }
            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "getRoutesList";
                mapping.className = PoiInfoServlet.class.getName();
                config.actions.add(mapping);
            }
            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "getPoiNumber";
                mapping.className = PoiNumberServlet.class.getName();
                config.actions.add(mapping);
            }
            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "getCurrentPoi";
                mapping.className = FoiInfoPage.class.getName();
                config.actions.add(mapping);
            }
            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "getAlertNonStartedTour";
                mapping.className = AlertTourNotStartedPage.class.getName();
                config.actions.add(mapping);
            }
          
            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "getAlertNonPushedPoi";
                mapping.className = AlertStepNotVisitedPage.class.getName();
                config.actions.add(mapping);
            }
            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "getAlertStopTour";
                mapping.className = AlertStopTourPage.class.getName();
                config.actions.add(mapping);
            }
            
            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "stopTour";
                mapping.className = RoutesHandler.class.getName();
                config.actions.add(mapping);
            }
            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "showIfoiAndSetDoNotAsk";
                mapping.className = PoiScrollHandler.class.getName();
                config.actions.add(mapping);
            }
            
            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "getRoutes";
                mapping.className = RouteListServlet.class.getName();
                config.actions.add(mapping);
            }
            

            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "getMapAR";
                mapping.className = MapSvgPage.class.getName();
                config.actions.add(mapping);
            }

            {
                ActionMapping mapping = new ActionMapping();
                mapping.name = "getMapForThisTour";
                mapping.className = TourMapServlet.class.getName();
                config.actions.add(mapping);
            }
            
            // Subclasses add or append actions here before the page list is built.
            addActionClasses(config.actions);

        // Page mappings route paths to action names. Two names have two paths: getMapIFoiList
        // serves both "/map" and "/getMapIFoiList", and getRoutes serves both "/getRoutes" and
        // "/getHomePage".
        config.pages = new Vector<>();
        {
        	PageMapping mapping=new PageMapping();
        	mapping.name="getPoiNumber";
        	mapping.path="/getPoiNumber";
        	config.pages.add(mapping);
        }	
        {
        	PageMapping mapping=new PageMapping();
        	mapping.name="getQuizzAnswer";
        	mapping.path="/getQuizzAnswer";
        	config.pages.add(mapping);
        }	
        {
        	PageMapping mapping=new PageMapping();
        	mapping.name="getRoutesList";
        	mapping.path="/getRoutesList";
        	config.pages.add(mapping);
        }	
        {
        	PageMapping mapping=new PageMapping();
        	mapping.name="getWelcomePage";
        	mapping.path="/getWelcomePage";
        	config.pages.add(mapping);
        }	
    	{            
    		PageMapping mapping=new PageMapping();
    		mapping.name="goBack";
            mapping.path = "/goBack";
            config.pages.add(mapping);
    	}		
    	{            
    		PageMapping mapping=new PageMapping();
    		mapping.name="go";
            mapping.path = "/go";
            config.pages.add(mapping);
    	}
        {
            PageMapping mapping = new PageMapping();
            mapping.name = "getRoutePOIs";
            mapping.path = "/getRoutePOIs";
            config.pages.add(mapping);
        }
        {
            PageMapping mapping = new PageMapping();
            mapping.name = "getMapIFoi";
            mapping.path = "/getMapIFoi";
            config.pages.add(mapping);
        }

        {
            PageMapping mapping = new PageMapping();
            mapping.name = "getMapPage";
            mapping.path = "/getMapPage";
            config.pages.add(mapping);
        }

        {
            PageMapping mapping = new PageMapping();
            mapping.name = "getMapIFoiList";
            mapping.path = "/map";
            config.pages.add(mapping);
        }
        {
            PageMapping mapping = new PageMapping();
            mapping.name = "cm.svg";
            mapping.path = "/cm.svg";
            config.pages.add(mapping);
        }

        {
            PageMapping mapping = new PageMapping();
            mapping.name = "getMapIFoiList";
            mapping.path = "/getMapIFoiList";
            config.pages.add(mapping);
        }

        {
            PageMapping mapping = new PageMapping();
            mapping.name = "getInfoFoi";
            mapping.path = "/getInfoFoi";
            config.pages.add(mapping);
        }
        {
            PageMapping mapping = new PageMapping();
            mapping.name = "tt.txt";
            mapping.path = "/tt.txt";
            config.pages.add(mapping);
        }
        {
            PageMapping mapping = new PageMapping();
            mapping.name = "selectRoute";
            mapping.path = "/selectRoute";
            config.pages.add(mapping);
        }

        {
            PageMapping mapping = new PageMapping();
            mapping.name = "getCurrentPoi";
            mapping.path = "/getCurrentPoi";
            config.pages.add(mapping);
        }
        {
            PageMapping mapping = new PageMapping();
            mapping.name = "getAlertNonStartedTour";
            mapping.path = "/getAlertNonStartedTour";
            config.pages.add(mapping);
        }
        
        {
            PageMapping mapping = new PageMapping();
            mapping.name = "getAlertNonPushedPoi";
            mapping.path = "/getAlertNonPushedPoi";
            config.pages.add(mapping);
        }
        {
            PageMapping mapping = new PageMapping();
            mapping.name = "getAlertStopTour";
            mapping.path = "/getAlertStopTour";
            config.pages.add(mapping);
        }
        
        {
            PageMapping mapping = new PageMapping();
            mapping.name = "stopTour";
            mapping.path = "/stopTour";
            config.pages.add(mapping);
        }
        {
            PageMapping mapping = new PageMapping();
            mapping.name = "showIfoiAndSetDoNotAsk";
            mapping.path = "/showIfoiAndSetDoNotAsk";
            config.pages.add(mapping);
        }
        
        
        {
            PageMapping mapping = new PageMapping();
            mapping.name = "getRoutes";
            mapping.path = "/getRoutes";
            config.pages.add(mapping);
        }
        {
            PageMapping mapping = new PageMapping();
            mapping.name = "getMapAR";
            mapping.path = "/getMapAR";
            config.pages.add(mapping);
        }

        {
            PageMapping mapping = new PageMapping();
            mapping.name = "getMapForThisTour";
            mapping.path = "/getMapForThisTour";
            config.pages.add(mapping);
        }
        {
            PageMapping mapping = new PageMapping();
            mapping.name = "getRoutes";
            mapping.path = "/getHomePage";
            config.pages.add(mapping);
        }



        
        // Subclasses extend the page mappings here, just before the config is stored in the
        // context.
        addUrlMappings(config.pages);
        
        context.config = config;
    }

    /**
     * Empty by default; an override receives the action list after all the built-in mappings.
     */
    public void addActionClasses(Vector actions)
    {
    }

    /**
     * Empty by default; an override receives the handler list after all the built-in plugins.
     */
    public void addHandlers(Vector handlers)
    {
    }

    /**
     * Empty by default; an override receives the page list after all the built-in paths.
     */
    public void addUrlMappings(Vector pages)
    {
    }

    public RouteManager createRouteManager()
    {
        return new RouteManager();
    }

    public PlayerSession createPlayerSession()
    {
        // Built from the static APlayer.contentPath, so that path must be set before the request
        // context is configured.
        return new PlayerSession(APlayer.contentPath);
    }


    public PaprikaAppInitializer createPoiStore()
    {
        return new PaprikaAppInitializer();
    }

    public PageManagerPlugin createTourStore()
    {
        return new PageManagerPlugin();
    }

}
