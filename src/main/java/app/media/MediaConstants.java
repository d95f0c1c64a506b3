/*
 * Holds a freshly generated string key and a session key for media state.
 */
package app.media;

import app.core.Session;
import app.core.util.KeyGenerator;

public interface MediaConstants {
	public static final String durationKey = KeyGenerator.newKey();
	
	public static final Session.Key holder = new Session.Key();
}
