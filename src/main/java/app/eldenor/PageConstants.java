package app.eldenor;

import app.core.Session;
import app.core.util.Ids;

public interface PageConstants {
	/**
	 * The registry name comes from Ids.newId when the interface is initialized, not from a fixed
	 * string.
	 */
	public static final String name = Ids.newId();
	public static final Session.AttributeKey settings = new Session.AttributeKey();
}
