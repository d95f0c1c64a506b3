package app.thumb.cache;

import app.Session;
import app.text.Strings;

public interface ThumbnailDefaults
{
	/**
	 * Generated key under which the lookup is stored in the service context.
	 */
	String THUMB_TAG = Strings.uniqueKey();
	Session.ListenerList LISTENERS = new Session.ListenerList();
}
