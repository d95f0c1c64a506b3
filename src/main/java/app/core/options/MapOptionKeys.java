/*
 * Declares the single session key instance under which the map options are stored.
 */
package app.core.options;

import app.core.Session;

/**
 * Session key of the MapOptions.
 */
public interface MapOptionKeys {

    Session.Key OPTIONS = new Session.Key();
}
