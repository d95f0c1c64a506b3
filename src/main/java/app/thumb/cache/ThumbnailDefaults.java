/*
 * Shared key and listener list used to register the thumbnail lookup.
 */
package app.thumb.cache;

import app.core.Session;
import app.core.util.KeyGenerator;

public interface ThumbnailDefaults
{
	String THUMB_TAG = KeyGenerator.newKey();
	Session.ListenerList LISTENERS = new Session.ListenerList();
}
