/*
 * Checks MediaDurationCache against Robolectric's shadow media player, whose durations are
 * registered per data source by media. A duration read once is kept, even across cache instances
 * and after the source is registered again; a failed read gives -1 and is not kept.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaDurationCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void media(String uri, int duration) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(uri)),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    @Test
    public void readsADurationOnceAndKeepsIt() {
        media("file:///sdcard/a.mp3", 1234);
        assertEquals(1234, new MediaDurationCache(context).getDuration("file:///sdcard/a.mp3"));

        media("file:///sdcard/a.mp3", 99);
        // A second cache still answers 1234 after the source is re-registered at 99, so the kept
        // value outlives the cache instance that read it.
        assertEquals(1234, new MediaDurationCache(context).getDuration("file:///sdcard/a.mp3"));
    }

    @Test
    public void anUnreadableSourceGivesMinusOneAndIsTriedAgain() {
        MediaDurationCache cache = new MediaDurationCache(context);
        // Nothing is registered for b.mp3 yet, so the read fails.
        assertEquals(-1, cache.getDuration("file:///sdcard/b.mp3"));

        media("file:///sdcard/b.mp3", 500);
        assertEquals(500, cache.getDuration("file:///sdcard/b.mp3"));
    }
}
