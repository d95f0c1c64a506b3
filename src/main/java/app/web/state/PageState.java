/*
 * Keeps the registry passed in and hands it to MapStates.reset, so reset clears the history held
 * in that registry.
 */
package app.web.state;

import app.core.platform.state.MapStates;

import web.server.Context;

/**
 * The state of the player's page history (MapStates) in its registry.
 */
public class PageState {

    private final Context registry;

    public PageState(Context registry) {
        this.registry = registry;
    }

    /**
     * Forgets the pages to go back to.
     */
    public void reset() {
        MapStates.reset(registry);
    }
}
