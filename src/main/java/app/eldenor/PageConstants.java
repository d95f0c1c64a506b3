package app.eldenor;

import app.core.Session;
import app.core.util.KeyGenerator;

public interface PageConstants {
	/**
	 * The registry name comes from KeyGenerator.newKey when the interface is initialized, not from a fixed
	 * string.
	 */
	public static final String name = KeyGenerator.newKey();
	public static final Session.Key settings = new Session.Key();
}
