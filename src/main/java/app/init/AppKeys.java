/*
 * Shared keys for session entries: Session.Key objects for route, poi, track, zoom, grid and style
 * state, and generated string keys, each created once when the interface is initialized.
 */
package app.init;

import app.core.Session;
import app.core.util.KeyGenerator;

public interface AppKeys {

	public final static String defaultTitle = KeyGenerator.newKey();

	public final static Session.Key routeKey = new Session.Key();
	
	public final static Session.Key poiKey = new Session.Key();

	/**
	 * PaprikaAppInitializer.onStart stores the first track id found here, or null.
	 */
	public final static Session.Key trackKey = new Session.Key();

	public final static Session.Key zoomKey = new Session.Key();
	
	public final static Session.Key gridKey = new Session.Key();

	public final static Session.Key styleKey = new Session.Key();

	public final static String poiSourceKey = KeyGenerator.newKey();

	public final static String APP_NAME = KeyGenerator.newKey();
}
