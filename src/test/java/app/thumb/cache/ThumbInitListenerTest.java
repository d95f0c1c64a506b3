/*
 * Starts an engine with a ThumbInitListener whose computer is a DiaporamaFileProvider on a
 * temporary cache folder, then waits for its background work to end. resolvePath gives no path for
 * a POI with no thumbnail, and the well's picture ends up as a 106 by 160 thumbnail under
 * thumbs106x160.
 */
package app.thumb.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.BitmapFactory;

import app.core.ServiceKeys;
import app.core.Session;
import app.handler.Engines;

import c.a.cache.n.h.DiaporamaFileProvider;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import web.server.Context;

@RunWith(RobolectricTestRunner.class)
public class ThumbInitListenerTest {

    @Rule
    public TemporaryFolder cacheDir = new TemporaryFolder();

    @Test
    public void computesTheThumbnailOfAPoiPictureInTheBackground() throws Exception {
        DiaporamaFileProvider cache = new DiaporamaFileProvider();
        // as APlayerImpl registers the thumbnail computer on the app's cache directory
        Engines.start(new Object[0][], new ThumbInitListener() {
            @Override
            public ThumbnailLookup createComputer(Context registry) {
                cache.initialize((Session) registry.get(ServiceKeys.SESSION), cacheDir.getRoot());
                return cache;
            }
        });
        File thumb = new File(cacheDir.getRoot(), "thumbs106x160/puits.jpg");
        assertNull(cache.resolvePath("/quiz.jpg", "file://", "1-quiz-remparts"));
        // Until the worker has made every thumbnail: a file shows before it is whole.
        for (int i = 0; i < 100 && (cache.resolvePath("/puits.jpg", "", "7-puits") == null || cache.computer != null); i++) {
            Thread.sleep(100);
        }

        assertEquals(thumb.getAbsolutePath(), cache.resolvePath("/puits.jpg", "", "7-puits"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decodes only the bounds, so the size is read without loading the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(thumb.getPath(), size);
        assertEquals("106x160", size.outWidth + "x" + size.outHeight);
    }
}
