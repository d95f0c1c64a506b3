package app.media;

import app.core.platform.Session;
import app.core.platform.util.KeyGenerator;

public interface MediaConstants {
	/**
	 * Drawn once from KeyGenerator when the interface is initialised.
	 */
	public static final String label = KeyGenerator.nextKey();
	
	public static final Session.Holder holder = new Session.Holder();
}
