/*
 * Declares lookups of item numbers by id and navigation context, and listings of keys that share a
 * prefix.
 */
package app.poinumber;

import app.services.base.SessionService;

import java.util.Enumeration;

public interface NumberStore extends SessionService {
	boolean hasKeysWithPrefix(String prefix);

	String getNumber(String id, String navigationContextId);

	Enumeration keysWithPrefix(String prefix);
}
