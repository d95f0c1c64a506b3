/*
 * Tests the AugmentedPhoto activity under Robolectric, with every file it reads made fresh in a
 * temporary folder. launch writes blank icon images and a picture, then builds the starting intent
 * from them, the UI parameters and a POI whose link is chosen per test. start creates the activity
 * and lets its first frames run, and tap sends a press and a release at one point. The tests check
 * that the camera icon finishes with RESULT_OK and a targetIFOI made of the link plus the photo's
 * path. They also check that missing parameters, an empty link or the back key finish with result
 * code 2005, and that a tap away from the icons leaves the activity running.
 */
package com.briravio.android.augmentedphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.briravio.villagegauloisDLFR.AugmentedPhoto;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AugmentedPictureTest {

    /**
     * The parameters JSON passed in the "AugmentedPictureParameters.json" extra. Every image it
     * names must exist in the lf folder, which launch takes care of. The tests tap at
     * cameraIconPosition as read from the activity, not at the camera hotspot written here.
     */
    private static final String UI = "{\"zoom\": true, \"augmented\": true, \"screen-size\": [1280, 800],"
            + " \"left arrow\": \"left.png\", \"right arrow\": \"right.png\", \"up arrow\": \"up.png\", \"down arrow\": \"down.png\","
            + " \"icons\": {\"camera\": {\"ON\": \"cam1.png\", \"OFF\": \"cam0.png\", \"hotspot\": [1180, 700]},"
            + " \"pictogram\": {\"ON\": \"pic1.png\", \"OFF\": \"pic0.png\", \"hotspot\": [100, 700]},"
            + " \"back\": {\"ON\": \"back1.png\", \"OFF\": \"back0.png\", \"hotspot\": [60, 60]},"
            + " \"zoom\": {\"OutON\": \"zout.png\", \"InON\": \"zin.png\", \"OFF\": \"z0.png\", \"hotspot\": [1180, 300]}}}";

    /**
     * A new root for each test. newFolder throws if the folder already exists, so launch can run
     * only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Intent launch(String link) throws IOException {
        // The lf folder holds the icons; it and NC sit under the root that is passed as baseDir.
        File lf = folder.newFolder("lf");
        // One name per image file in UI, without ".png". An entry added to UI needs its name added
        // here, or the file it names will not exist.
        for (String icon : new String[] {"left", "right", "up", "down", "cam1", "cam0", "pic1", "pic0", "back1", "back0", "zout", "zin", "z0"}) {
            // Each icon is an 80x80 ARGB image left fully transparent, written as PNG.
            ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_ARGB), "png", new File(lf, icon + ".png"));
        }
        File nc = folder.newFolder("NC");
        // The picture named by the POI's "picture" field, 400x300, in the NC folder.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB), "png", new File(nc, "old.png"));
        // The link is pasted into the JSON without escaping, so it must not contain a double quote
        // or a backslash.
        String poi = "{\"roll\": false, \"picture\": \"old.png\", \"azimuth\": 90, \"site\": 0, \"field of view\": 30,"
                + " \"link\": \"" + link + "\"}";
        // Each directory extra ends with a slash. baseDir is the temporary root, and ncDir and
        // lfDir are folders inside it.
        return new Intent(RuntimeEnvironment.getApplication(), AugmentedPhoto.class)
                .putExtra("baseDir", folder.getRoot() + "/").putExtra("ncDir", nc + "/").putExtra("lfDir", lf + "/")
                .putExtra("json", poi).putExtra("AugmentedPictureParameters.json", UI).putExtra("photoPrefix", "village");
    }

    /**
     * Starts the sketch and lets it run for half a second, past its start-up frames.
     */
    private AugmentedPhoto start(Intent intent) {
        AugmentedPhoto activity = Robolectric.buildActivity(AugmentedPhoto.class, intent).setup().get();
        // idleFor runs every task due within the next 500 ms of looper time, without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    private void tap(Activity activity, int x, int y) {
        // Both events share the down time now. The release comes 50 ms later at the same point,
        // with no meta keys pressed.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aPhotoTakenWithTheCameraIconReturnsTheLinkWithThePhoto() throws IOException {
        AugmentedPhoto activity = start(launch("151-photo"));

        tap(activity, activity.cameraIconPosition[0], activity.cameraIconPosition[1]);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String target = shadowOf(activity).getResultIntent().getStringExtra("targetIFOI");
        // The result has the form link + "&photo=" + path; the message shows the whole target if
        // the prefix is wrong.
        assertTrue(target, target.startsWith("151-photo&photo="));
        // Whatever follows the prefix must name a file that exists once the activity has finished.
        assertTrue(new File(target.substring("151-photo&photo=".length())).isFile());
    }

    @Test
    public void withoutParametersItFinishesWith2005() throws IOException {
        Intent intent = launch("151-photo");
        // Without this extra the activity finishes during setup, so this test builds it directly
        // and needs no idle.
        intent.removeExtra("AugmentedPictureParameters.json");

        AugmentedPhoto activity = Robolectric.buildActivity(AugmentedPhoto.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(2005, shadowOf(activity).getResultCode());
    }

    @Test
    public void aPhotoWithoutALinkFinishesWith2005() throws IOException {
        // The link field in the POI JSON is left empty here.
        AugmentedPhoto activity = start(launch(""));

        tap(activity, activity.cameraIconPosition[0], activity.cameraIconPosition[1]);

        assertTrue(activity.isFinishing());
        assertEquals(2005, shadowOf(activity).getResultCode());
    }

    @Test
    public void aTapBesideTheIconsTakesNoPhoto() throws IOException {
        AugmentedPhoto activity = start(launch("151-photo"));

        tap(activity, activity.q / 2, activity.r / 2);

        assertFalse(activity.isFinishing());
    }

    @Test
    public void theBackKeyFinishesWith2005() throws IOException {
        AugmentedPhoto activity = start(launch("151-photo"));

        // Only a key-down event is sent, and that alone must finish the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(activity.isFinishing());
        assertEquals(2005, shadowOf(activity).getResultCode());
    }
}
