package app.thumb.cache;

public interface ThumbnailLookup
{
	/**
	 * Called at session start to scan for items needing thumbnails.
	 */
	void refresh();
	/**
	 * Returns the thumbnail path, or queues the thumbnail for generation and returns null.
	 */
	String resolvePath(String fileName, String pathPrefix, String fallback);

}
