/*
 * Static helper that forwards a reset to a PageState and ignores null; the private constructor
 * keeps it from being instantiated.
 */
package app.state;

import app.web.state.PageState;

/**
 * Resets the page states of the engine (ServiceKeys.stateMap).
 */
public final class PageStates {

    private PageStates() {
    }

    /**
     * Nothing for no state.
     */
    public static void reset(PageState state) {
        if (state != null) {
            state.reset();
        }
    }
}
