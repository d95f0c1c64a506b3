/*
 * Holds one Session.Key, a distinct instance, under which the session's InitState is kept.
 */
package platform.state;

import app.core.Session;

/**
 * Session keys of the player's state.
 */
public interface StateKeys {

    Session.Key INIT_STATE = new Session.Key();
}
