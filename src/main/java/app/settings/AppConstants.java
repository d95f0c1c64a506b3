/*
 * Holds a freshly generated string key and a session key for settings.
 */
package app.settings;

import app.core.Session;
import app.core.util.KeyGenerator;

public interface AppConstants {
	public static final String settingsKey = KeyGenerator.newKey();
	
	public static final Session.Key holder = new Session.Key();
}
