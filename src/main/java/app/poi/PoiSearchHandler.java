package app.poi;

import app.core.AppEnvironment;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.tour.engine.TourLanguage;
import app.core.tour.engine.TourSearchEngine;
import app.core.server.item.poi.PoiItem;
import app.core.tour.model.PoiList;
import app.core.tour.model.PoiListIterator;
import app.core.tracking.Tracker;
import app.poifinder.PoiFinder;
import app.poifinder.PoiFinderFactory;
import app.poifinder.PoiFinderKeys;

import web.server.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implementation of the POI handler and router utility type.
 */
public class PoiSearchHandler implements PoiSearch {

    /**
     * Null until search finds the POI; reset sets it back to null.
     */
    public PoiItem currentSearch = null;

    public TourContext searchEngine = null;

    public TourContext engineFactory = null;

    public PoiFinder poiFinder = null;

    public Session session = null;

    public Locale locale;

    /**
     * Creates a POI handler instance. Instances of this type can be used as the {@link PoiSearch} utility to be stored
     * in the application context.
     *
     * @param session The user session
     * @param ctx The object container providing access to services
     * @param env The application environment
     * @param context The TourContext retrieving the POI items
     * @param locale The session locale
     * @param i18n The i18n texts
     */
    public PoiSearchHandler(Session session, Context ctx, AppEnvironment env, TourContext context,
            Locale locale, Map i18n) {
        this.locale = locale;
        this.engineFactory = context;
        // Runs before this.session is set. It returns null when the session has no
        // PoiFinderFactory, and every later use checks for null.
        this.poiFinder = createPoiFinder(session, env, locale, i18n);
        this.session = session;
    }

    public static PoiFinder createPoiFinder(Session session, AppEnvironment env, Locale locale,
            Map i18n) {
        PoiFinderFactory factory = (PoiFinderFactory)session.get(PoiFinderKeys.factoryKey);
        if (factory != null) {
            // The property must hold a decimal integer; otherwise Integer.valueOf throws
            // NumberFormatException.
            final int searchInterval = Integer.valueOf(session.getParameter("searchIntervalForPushInMs"))
                    .intValue();
            final String urlToShow = session.getParameter("URLToShowIFoi");
            final String val = session.getParameter("maxDistanceToSnap");
            // An empty or absent value gives Float.MAX_VALUE; "25.5" gives 25.5f.
            final float maxDistanceToSnap = (val != null && val.length() > 0) ? Float.valueOf(val)
                    .floatValue() : Float.MAX_VALUE;
            Tracker tracker = (Tracker)session.get(ServiceKeys.trackerKey);
            PoiFinder finder = factory.create(env, null, (PoiFinder.Config)session
                    .get(PoiFinderKeys.configKey), searchInterval, session.getContext(), maxDistanceToSnap,
                    urlToShow, i18n, 4000, tracker);
            // The worker is only registered here. search starts it later through workerKey.
            Session.Worker pfWorker = new Session.Worker(finder, "POIFinder");

            session.addWorker(pfWorker);
            session.put(PoiFinderKeys.workerKey, pfWorker);

            session.put(PoiFinderKeys.finderKey, finder);
            return finder;
        }
        return null;
    }

    /**
     * @see app.poi.PoiSearch#getSearchEngine()
     */
    @Override
    public TourContext getSearchEngine() {
        return this.searchEngine;
    }

    /**
     * Starts the search from the given POI record.
     *
     * @param session The user session
     * @param poiId The ID of the start POI record
     */
    @Override
    public void search(Session session, String poiId) {

        // -- Identify the search POI and reset the search engine
        if (currentSearch == null || (currentSearch != null && !currentSearch.getId().equals(poiId))) {
            // Both fields are cleared before the lookup, so a failed or empty lookup leaves no
            // stale search. The session entries keep their previous values in that case.
            currentSearch = null;
            searchEngine = null;

            try {
                currentSearch = engineFactory.getPoi(poiId);
                if (currentSearch != null) {
                    searchEngine = new TourSearchEngine(createEngine(session), null, new TourLanguage(
                            locale.getLanguage().toUpperCase(Locale.US)));

                    if (this.poiFinder != null) {
                        // The finder is suspended while its POI list is replaced, then resumed.
                        this.poiFinder.suspend();
                        this.poiFinder.setPois(buildPoiList());
                        this.poiFinder.resume();
                    }

                    session.put(PoiKeys.searchKey, currentSearch.getId());
                    session.put(PoiKeys.resultKey, searchEngine);
                }
            } catch (TourException t) {
                t.printStackTrace();
            }
        }

        // This runs on every call, including when the POI is unchanged or was not found. The
        // worker is started only when it is not alive.
        Session.Worker pfWorker = (Session.Worker)session.get(PoiFinderKeys.workerKey);
        if (pfWorker != null) {
            if (!pfWorker.isAlive()) {
                pfWorker.start();
            }
        }
    }

    /**
     * @see app.poi.PoiSearch#reset()
     */
    @Override
    public void reset() {
        this.currentSearch = null;
        this.searchEngine = null;
        // The session entries are cleared too. The finder is only suspended; the next successful
        // search resumes it.
        session.put(PoiKeys.searchKey, null);
        session.put(PoiKeys.resultKey, null);

        if (this.poiFinder != null) {
            this.poiFinder.suspend();
        }
    }

    /**
     * Creates a new tour search source for a new tour search.
     *
     * @param session The user session
     * @return the created tour search source.
     */
    public TourContext createEngine(Session session) {
        // Reads currentSearch, so it must be called after currentSearch is set.
        return new PoiSearchSource(currentSearch, session.getTourContext());
    }

    /**
     * Builds the list of the search POI ID followed by the entries of its first list.
     *
     * @return the search POI ID and the list entries, or an empty list if there are no entries
     */
    public List buildPoiList() {
        List result = new ArrayList();
        PoiList intermediatesList = getPageList();
        if (intermediatesList == null || intermediatesList.size() == 0) {
            return result;
        }
        // The first element is the ID string; the rest are the iterator's items. A search POI with
        // two list entries gives three elements.
        result.add(currentSearch.getId());
        for (PoiListIterator i = intermediatesList.iterator(); i.hasNext();) {
            result.add(i.next());
        }
        return result;
    }

    /**
     * Gets the first list of the current search POI.
     *
     * @return The first list of the current search POI
     */
    public PoiList getPageList() {
        // currentSearch must be non-null. Only list 0 is used.
        return this.currentSearch.getRefList(0);
    }

}
