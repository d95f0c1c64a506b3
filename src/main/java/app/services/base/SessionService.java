/*
 * One setup hook, called with the session; false means the service cannot be used.
 */
package app.services.base;

import app.core.Session;

/**
 * A service set up for the session; init tells whether it can be used.
 */
public interface SessionService {

    boolean init(Session session);
}
