/*
 * Reads the display mode through Session.getParameter, so a String put in the session under
 * Modes.DISPLAY_MODE_KEY wins over the launch parameter of that name.
 */
package app.core;

import app.core.render.map.display.Modes;

/**
 * How the session's client, the player's WebView, asks its pages.
 */
public class ClientConfig {

    private final Session session;

    public ClientConfig(Session session) {
        this.session = session;
    }

    /**
     * The display mode (Modes) given by the launch parameter of that name; null for none.
     */
    public Object getDisplayMode() {
        return session.getParameter(Modes.DISPLAY_MODE_KEY);
    }
}
