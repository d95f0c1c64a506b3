/*
 * Runs as a session task that wakes every interval, waits on the session's SuspendGuard, then
 * tests the user's latest position against the current POI list. Each check pushes at most one
 * POI: it records it in the session's PoiFilters map, vibrates, and sends the player to its page.
 * suspend, resume and setPois come from other threads, so their fields are volatile and check is
 * synchronized so two calls cannot both push.
 */
package app.poifinder;

import app.core.ServiceKeys;
import app.core.Session;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.filter.PoiFilters;
import app.core.platform.location.PositionFix;
import app.core.platform.location.tracking.LocationTracker;
import app.core.server.sync.SuspendGuard;
import app.core.tour.model.PoiRef;
import app.geometry.distance.ThresholdDistance;

import com.briravio.android.APlayer;

import core.platform.lookup.SessionKeys;

import java.util.List;

import web.server.Context;

/**
 * Pushes the POIs of the current search as the user comes near them. Every interval, while
 * neither suspended nor paused by a request, it looks for the first POI of its list not pushed yet
 * within maxDistanceToSnap of the user's position: that POI is marked pushed, the session's alert
 * vibrates and the player is sent to its page (urlToShow, "#ID" standing for its id, with
 * pushed=1). Two pushes are at least delay ms apart.
 */
public class DefaultPoiFinder implements PoiFinder {

    private final Session session;
    private final int interval;
    private final float maxDistanceToSnap;
    private final String urlToShow;
    private final int delay;
    private volatile List pois;
    private volatile boolean suspended;
    /**
     * Half the minimum so that now - lastPush cannot overflow, and the first check always clears
     * the delay.
     */
    private long lastPush = Long.MIN_VALUE / 2;

    public DefaultPoiFinder(Session session, int interval, float maxDistanceToSnap, String urlToShow, int delay) {
        this.session = session;
        this.interval = interval;
        this.maxDistanceToSnap = maxDistanceToSnap;
        this.urlToShow = urlToShow;
        this.delay = delay;
    }

    @Override
    public void run() {
        // Looked up once per run; this same guard holds the thread back while a request is
        // handled.
        SuspendGuard guard = (SuspendGuard) ((Context) session.get(ServiceKeys.SERVICE_REGISTRY)).get(ServiceKeys.SUSPENDABLE);
        try {
            while (true) {
                // The sleep comes before the first check, so nothing is pushed during the first
                // interval.
                Thread.sleep(interval);
                guard.awaitRunning();
                check(System.currentTimeMillis());
            }
        } catch (InterruptedException e) {
            // the session is over
        }
    }

    @Override
    public void suspend() {
        suspended = true;
    }

    @Override
    public void resume() {
        suspended = false;
    }

    @Override
    public void setPois(List pois) {
        this.pois = pois;
    }

    /**
     * One look around at the time now: the id of the POI pushed, or null.
     */
    public synchronized String check(long now) {
        // Read once, so a setPois during the loop cannot swap the list halfway through.
        List list = pois;
        LocationTracker tracker = session.getTracker();
        // Any of these ends the look: paused, no list, too soon after the last push, or no active
        // location tracker. E.g. with delay 30000 and a push at 1000, the next push can come at
        // 31000.
        if (suspended || list == null || now - lastPush < delay || tracker == null || !tracker.isActive()) {
            return null;
        }
        PositionFix fix = tracker.getFix(1);
        if (fix.count() == 0) {
            return null;
        }
        ThresholdDistance distance = new ThresholdDistance();
        distance.configure(fix.getPosition().getCenterX(), fix.getPosition().getCenterY(), maxDistanceToSnap);
        PoiFilters filters = (PoiFilters) session.get(SessionKeys.POI_LOOKUP);
        TourContext tour = session.getTourContext();
        // Starts at 1 because entry 0 holds the search POI's id, not a reference; the first near
        // POI in list order wins.
        for (int i = 1; i < list.size(); i++) {
            String id = ((PoiRef) list.get(i)).getId();
            try {
                // A POI already in the map was pushed before and is never pushed again; -1 from
                // computeDistance means it lies out of reach.
                if (!filters.getMap().containsKey(id) && distance.computeDistance(tour.getDetails(id), tour) != -1) {
                    push(id, filters);
                    lastPush = now;
                    return id;
                }
            } catch (TourException e) {
                // a POI the content lacks is never pushed
            }
        }
        return null;
    }

    /**
     * With urlToShow 'poi.html?id=#ID' and id '42', the player is sent to
     * 'poi.html?id=42&pushed=1'.
     */
    private void push(String id, PoiFilters filters) {
        // Marked before the page changes, so later checks skip this POI.
        filters.getMap().put(id, "");
        APlayer.VibrationAlert alert = (APlayer.VibrationAlert) session.get(SessionKeys.VIBRATION);
        if (alert != null) {
            alert.alert();
        }
        ((APlayer.PageChangerHolder) session.get(APlayer.PAGE_CHANGER)).getChanger().go(urlToShow.replace("#ID", id) + "&pushed=1");
    }
}
