/*
 * Looks up media durations in milliseconds through Android's MediaPlayer and keeps them in a
 * static map shared by all instances.
 */
package app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.HashMap;

public class MediaDurationCache implements DurationProvider {

	public Context context;
	public static HashMap<String,Integer> durations = new HashMap<String,Integer>();
	
	public MediaDurationCache(Context context) {
		this.context = context;
	}
	
	@Override
	public int getDuration(String source) {
		// A failed MediaPlayer.create returns -1 and caches nothing, so that source is tried again
		// on the next call. Successes are cached under the exact source string.
		Integer value = durations.get(source);
		if(value != null) {
			return value.intValue();
		} else {
			MediaPlayer mp = MediaPlayer.create(context, Uri.parse(source));
			if(mp == null) {
				return -1;
			}
			int duration = mp.getDuration(); 
			durations.put(source, duration);
			mp.release();
			return duration;
		}
	}
	
	public void setContext(Context newContext) {
		this.context = newContext;
	}
}
