/*
 * Keeps one player session's state: an attribute store keyed by object, the launch parameters, the
 * Android context and a few services built with the session. Plug-ins register Listeners, and
 * start() calls them in order. Getters such as getTourContext and getTracker then read values that
 * earlier code put under ServiceKeys constants, so they return null before those values are put.
 * getParameter joins the two sources of text, and a String attribute takes precedence over a
 * launch parameter.
 */
package app.core;

import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.platform.location.tracking.LocationTracker;
import app.core.server.item.layer.ItemLookup;
import app.core.server.item.poi.PoiItem;

import c.a.o.s.ResourceCache;
import c.a.o.u.ThumbnailSource;
import c.a.geo.transform.GeoTransformer;

import com.briravio.portal.geotransform.IGeoTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import web.server.Context;

/**
 * The player's session: the values and services that the plug-ins and handlers store under unique
 * keys, the launch parameters and named URLs, and the listeners told when the session is ready.
 */
public class Session {

    private final String sessionId;
    /**
     * Launch parameters read by getParameter and hasParameterValue; the map given to the
     * constructor is kept by reference.
     */
    private final Map<String, String> parameters;
    private final android.content.Context context;
    private final Context attributes = new Context(null);
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Worker> workers = new ArrayList<>();
    /**
     * Volatile, so a touch made on one thread is seen by readers on other threads without locking.
     */
    private volatile long lastAccess = System.currentTimeMillis();
    private final ResourceCache resourceCache = new ResourceCache();
    private final ThumbnailSource config = new ThumbnailSource();
    private final IGeoTransformer transformer = new GeoTransformer();

    public Session(String sessionId, Map<String, String> parameters, android.content.Context context) {
        this.sessionId = sessionId;
        this.parameters = parameters;
        this.context = context;
    }

    public Object get(Object key) {
        return attributes.get(key);
    }

    /**
     * A null value removes the key.
     */
    public void put(Object key, Object value) {
        attributes.put(key, value);
    }

    /**
     * The tours and POIs of the content, which ToursPlugin puts under ServiceKeys.TOUR_CONTEXT.
     */
    public TourContext getTourContext() {
        // Returns null until a TourContext is put under ServiceKeys.TOUR_CONTEXT;
        // getCategoryFilter, getZoomAccessor and Restrictions dereference it, so it must be set
        // before they are used.
        return (TourContext) get(ServiceKeys.TOUR_CONTEXT);
    }

    /**
     * The layers of the content.
     */
    public ItemLookup getCategoryFilter() {
        return getTourContext().getLayers();
    }

    public ResourceCache getResourceCache() {
        return resourceCache;
    }

    /**
     * The configuration of the session's services.
     */
    public ThumbnailSource getConfig() {
        return config;
    }

    /**
     * The profile chosen by the launch parameter "profile"; null for none.
     */
    public String getProfileId() {
        return getParameter("profile");
    }

    /**
     * The profiles' configurations, by id.
     */
    public ThumbnailSource getProfiles() {
        // Returns the very same ThumbnailSource object as getConfig.
        return config;
    }

    /**
     * The user's positions, which the player puts under ServiceKeys.TRACKER.
     */
    public LocationTracker getTracker() {
        return (LocationTracker) get(ServiceKeys.TRACKER);
    }

    /**
     * A text put in the session under the name (the Wi-Fi key that WifiAPsManager saves), else a
     * launch parameter or a named URL of the configuration; null when there is none.
     */
    public String getParameter(String name) {
        Object value = get(name);
        // Only a String attribute counts; any other value stored under the name falls through to
        // the launch parameters. For example, a name mapped to an Integer still yields the launch
        // parameter.
        return value instanceof String ? (String) value : parameters.get(name);
    }

    public boolean hasParameterValue(String name, String value) {
        // Unlike getParameter, this compares only launch parameters, never session attributes. The
        // value must not be null, while a missing parameter just gives false.
        return value.equals(parameters.get(name));
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * The Android context of the player.
     */
    public android.content.Context getContext() {
        return context;
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Tells the listeners, in the order they were added, that the session is ready. A listener
     * added meanwhile is told too.
     */
    public void start() throws InitException {
        // size() is read on every pass, so a listener added by an earlier listener's onStart is
        // also called in this loop. The first InitException stops the loop, and the listeners
        // after it are not called.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onStart(this);
        }
    }

    /**
     * Whether the user can open POIs by their number: the POI number store is in the session.
     */
    public boolean isPoiNumberMode() {
        return get(app.attributes.AppAttributeKeys.FOI_LIST_KEY) != null;
    }

    /**
     * Marks the session as used now.
     */
    public void touch() {
        lastAccess = System.currentTimeMillis();
    }

    /**
     * The parameters of a page that has none.
     */
    public static class EmptyParams {
    }

    /**
     * The transform of the map's coordinates (Spherical Mercator metres) to longitude, latitude.
     */
    public IGeoTransformer getTransformer() {
        return transformer;
    }

    /**
     * Adds a listener to a list of listeners.
     */
    public void register(ListenerList list, Object listener) {
        // Adds under the list's own lock, so sessions may register into a shared list from several
        // threads.
        list.add(listener);
    }

    /**
     * Listeners of one kind, shared by the sessions.
     */
    public static class ListenerList {

        private final List<Object> listeners = new ArrayList<>();

        synchronized void add(Object listener) {
            listeners.add(listener);
        }
    }

    /**
     * Background work of the session.
     */
    public interface Task {
        void run();
    }

    /**
     * Runs a task on its own (daemon) thread.
     */
    public static class Worker {

        private final Thread thread;

        public Worker(Task task, String name) {
            // The lambda runs the task on the new thread. setDaemon must be called before start(),
            // and a daemon thread does not keep the JVM running.
            thread = new Thread(task::run, name);
            thread.setDaemon(true);
        }

        public void start() {
            thread.start();
        }

        public boolean isAlive() {
            return thread.isAlive();
        }
    }

    /**
     * A key known by its identity.
     */
    public static class Key {
    }

    public interface Listener {
        void onStart(Session session) throws InitException;
    }

    public static class InitException extends Exception {
        public InitException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Keeps a background worker of the session; it is started by whoever added it.
     */
    public synchronized void addWorker(Worker worker) {
        // Only stores the worker; the session neither starts it here nor stops it.
        workers.add(worker);
    }

    /**
     * Finds the POI whose references give a zoom value (TourFormatter.getFirstParamValue).
     */
    public ZoomAccessor getZoomAccessor() {
        // The tour context is looked up on each call rather than when the accessor is made, so an
        // accessor taken early sees a context put later.
        return id -> getTourContext().getPoi(id);
    }

    public interface ZoomAccessor {
        PoiItem getPoi(String id) throws TourException;
    }
}
