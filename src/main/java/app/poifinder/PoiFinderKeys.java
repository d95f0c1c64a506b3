/*
 * Each constant is its own new Session.Key, so the four entries never collide and every user
 * shares the same key objects.
 */
package app.poifinder;

import app.core.Session;

/**
 * Keys of the PoiFinder's factory, settings, worker and instance in the session.
 */
public interface PoiFinderKeys {

    Session.Key factoryKey = new Session.Key();

    Session.Key configKey = new Session.Key();

    Session.Key workerKey = new Session.Key();

    Session.Key finderKey = new Session.Key();
}
