/*
 * Keeps a short history of positions, newest first, plus an active flag. Every method is
 * synchronized on the tracker, so updates and fixes from different threads never interleave.
 */
package app.core.platform.location.tracking;

import app.core.platform.location.PositionFix;

import com.briravio.portal.userlocator.IPosition;

import java.util.LinkedList;

/**
 * Follows the user's positions, in map coordinates, as the location source hands them on.
 */
public class LocationTracker {

    /**
     * No more than this many positions are kept; the eleventh update drops the oldest.
     */
    private static final int KEPT = 10;

    private final LinkedList<IPosition> positions = new LinkedList<>();
    private boolean active;

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    public synchronized void update(IPosition position) {
        positions.addFirst(position);
        if (positions.size() > KEPT) {
            positions.removeLast();
        }
    }

    /**
     * The mean of the last count positions, or of fewer when fewer were received.
     */
    public synchronized PositionFix getFix(int count) {
        // Asking for more positions than are kept uses what is there, e.g. count 5 with 2 kept
        // averages those 2 and reports 2.
        int n = Math.min(count, positions.size());
        if (n == 0) {
            return new PositionFix(0, null);
        }
        float x = 0;
        float y = 0;
        float z = 0;
        for (int i = 0; i < n; i++) {
            x += positions.get(i).getCenterX();
            y += positions.get(i).getCenterY();
            z += positions.get(i).getZ();
        }
        final float cx = x / n;
        final float cy = y / n;
        final float cz = z / n;
        // The means are copied into final locals of a new position, so later updates do not change
        // a fix that was already returned.
        return new PositionFix(n, new IPosition() {
            public float getCenterX() {
                return cx;
            }

            public float getCenterY() {
                return cy;
            }

            public float getZ() {
                return cz;
            }
        });
    }
}
