/*
 * Carries one URL taken off the page history; only classes in this package can create one.
 */
package app.core.platform.state;

/**
 * A page of the player's history: the URL it was shown from.
 */
public class MapState {

    private final String url;

    MapState(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
