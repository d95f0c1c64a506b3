/*
 * Immutable pair of a sample count and the position averaged from that many samples.
 */
package app.core.platform.location;

import com.briravio.portal.userlocator.IPosition;

/**
 * Where the user is: a position from the last positions received, and how many went into it
 * (0: no position yet).
 */
public class PositionFix {

    private final int count;
    private final IPosition position;

    public PositionFix(int count, IPosition position) {
        this.count = count;
        this.position = position;
    }

    public int count() {
        return count;
    }

    /**
     * Null when count is 0.
     */
    public IPosition getPosition() {
        return position;
    }
}
