package com.briravio.villagegauloisDLFR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;

import app.core.ServiceKeys;
import app.core.Session;
import app.core.platform.location.tracking.LocationTracker;
import app.poifinder.DefaultPoiFinder;
import app.poifinder.PoiFinderKeys;
import app.text.Messages;

import com.briravio.android.APlayer;
import com.briravio.application.paprika.APlayerImpl;
import com.briravio.portal.userlocator.gps.GPSPosition;

import core.platform.server.Dispatcher;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The player on the sample content, as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Player start() throws Exception {
        Path root = data.getRoot().toPath();
        try (Stream<Path> files = Files.walk(new File("stubs/content").toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = root.resolve(new File("stubs/content").toPath().relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player.class).putExtra(APlayer.DATA_DIR, root.toString());
        return Robolectric.buildActivity(Player.class, intent).setup().get();
    }

    private static ShadowWebView.LoadDataWithBaseURL shown(Player player) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(player.webView).getLastLoadDataWithBaseURL();
    }

    @Test
    public void startsOnTheWelcomePageThenFollowsLinksAndGoesBack() throws Exception {
        Player player = start();
        assertTrue(shown(player).baseUrl.endsWith("/getWelcomePage"));
        assertTrue(shown(player).data.contains("Bienvenue au village"));

        APlayer.navigator.go("getInfoFoi?id=4-porte");
        assertTrue(shown(player).data.contains("La grande porte"));

        back(player);
        assertTrue(shown(player).baseUrl, shown(player).baseUrl.contains("getWelcomePage"));
        assertTrue(shown(player).data.contains("Bienvenue au village"));
        assertFalse(player.isFinishing());

        // From the home page, back leaves the player.
        APlayer.navigator.go("getInfoFoi?id=10-homepage");
        back(player);
        assertTrue(player.isFinishing());
    }

    private static void back(Player player) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theExitItemFinishesAndShareOpensAChooser() throws Exception {
        Player player = start();
        player.shareDialog.show();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(player).getNextStartedActivity().getAction());

        shadowOf(player).clickMenuItem(R.id.item_exit);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aScannedQrCodeReachesItsPoiOrShowsTheError() throws Exception {
        Player player = start();
        player.qrCodeScanner.handleResult(new Intent().putExtra("SCAN_RESULT", "REMPARTS-PUITS"), null);
        assertTrue(shown(player).data.contains("Le puits"));

        player.qrCodeScanner.handleResult(new Intent().putExtra("SCAN_RESULT", "INCONNU"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ce QR code n'est pas reconnu.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceItemsStartTheirActivityWhoseResultComesBackToTheWebView() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Player player = start();
        String[][] items = {{"158-panorama", PanoImmersif.class.getName()}, {"141-table", OrientationTable.class.getName()},
                {"151-photo", AugmentedPhoto.class.getName()}, {"150-machine", TimeMachine.class.getName()},
                {"155-silhouette", SilhouettePicture.class.getName()}};
        for (String[] item : items) {
            APlayer.navigator.go("getInfoFoi?id=" + item[0]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            ShadowActivity.IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
            assertEquals(item[1], started.intent.getComponent().getClassName());
            assertEquals(data.getRoot() + "/NC/", started.intent.getStringExtra("ncDir"));
            assertTrue(started.intent.getStringExtra("json").startsWith("{"));

            player.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("targetIFOI", "7-puits"));
            assertTrue(shown(player).data.contains("Le puits"));
        }
    }

    @Test
    public void theArViewWarnsOnceWhenEveryStepIsTooFar() throws Exception {
        Player player = start();
        APlayer.navigator.go("selectRoute?id=53-remparts");
        ((Dispatcher) APlayer.engine).dispatch("getMapAR");
        LocationTracker tracker = ((Session) APlayer.engine.getRegistry().get(ServiceKeys.SESSION)).getTracker();
        tracker.setActive(true);
        APlayerImpl.ArMapView view = (APlayerImpl.ArMapView) player.createArView();

        // At the well, the tour's last located step: the gate, its first step, is 310 m away.
        APlayerImpl.setMaxDistanceForAR(100);
        tracker.update(position(261400, 6249700));
        view.updateLocation(261400, 6249700, 0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowAlertDialog.getShownDialogs().size());

        APlayerImpl.setMaxDistanceForAR(5000);
        tracker.update(position(0, 0));
        view.updateLocation(0, 0, 0, 0, 0, 0);
        view.updateLocation(0, 0, 0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Messages.get("TooFar.message"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void aStartedTourPushesItsPoisAsTheUserComesNear() throws Exception {
        Player player = start();
        APlayer.navigator.go("selectRoute?id=53-remparts");
        Session session = (Session) APlayer.engine.getRegistry().get(ServiceKeys.SESSION);
        DefaultPoiFinder finder = (DefaultPoiFinder) session.get(PoiFinderKeys.finderKey);
        LocationTracker tracker = session.getTracker();
        tracker.setActive(true);

        tracker.update(position(261610, 6249470));
        assertEquals("4-porte", finder.check(100000));
        assertTrue(shown(player).baseUrl.contains("getInfoFoi?id=4-porte&pushed=1"));
        assertArrayEquals(new long[] {0, 300, 100, 300, 1000, 300, 100, 300},
                shadowOf((Vibrator) player.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertNull(finder.check(110000));

        // At the well: not before the delay between two pushes.
        tracker.update(position(261400, 6249700));
        assertNull(finder.check(102000));
        assertEquals("7-puits", finder.check(104000));
    }

    private static GPSPosition position(float x, float y) {
        GPSPosition position = new GPSPosition();
        position.x = x;
        position.y = y;
        return position;
    }

    @Test
    public void theStepListShowsTheThumbnailOfEachStepSlideshow() throws Exception {
        APlayerImpl.offlineCache = new c.a.cache.n.h.DiaporamaFileProvider();
        Player player = start();
        // The gate's slideshow is in its media 4, the well's in its media 1: both from NC/.
        String thumbs = "content://com.briravio.villagegauloisDLFR.files" + player.getCacheDir() + "/thumbs106x160/";
        for (int i = 0; i < 100 && !(shown(player).data.contains(thumbs + "porte.png") && shown(player).data.contains(thumbs + "puits.jpg")); i++) {
            Thread.sleep(100);
            APlayer.navigator.go("getRoutePOIs?id=53-remparts");
        }
        assertTrue(shown(player).data.contains(thumbs + "porte.png"));
        assertTrue(shown(player).data.contains(thumbs + "puits.jpg"));
    }

    @Test
    public void aStepSoundWaitsForItsPlayControlAndItsVideoPlaysFromTheContentProvider() throws Exception {
        Player player = start();
        String content = "content://com.briravio.villagegauloisDLFR.files/NC/porte.";
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(content + "wav"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(50, 0));
        APlayer.navigator.go("getInfoFoi?id=4-porte");
        assertTrue(shown(player).data.contains("var audioUrl='/porte.wav';var autoplayAudio = false;"));

        // As the page's initSound does when it loads, then its play control.
        APlayer.JsSoundPlayer sound = (APlayer.JsSoundPlayer) shadowOf(player.webView).getJavascriptInterface("jsSoundPlayer");
        sound.playNcSoundWithoutMC("/porte.wav", false);
        assertFalse(sound.isPlaying());
        sound.play();
        assertTrue(sound.isPlaying());

        ((APlayer.VideoPlayer) shadowOf(player.webView).getJavascriptInterface("videoPlayer")).playVideo("/porte.mp4");
        assertEquals(content + "mp4", shadowOf(player).getNextStartedActivity().getStringExtra("video"));
    }

    @Test
    public void theAugmentedPhotoTakesItsPhotoThenThePlayerShowsThePageOfItsLink() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Player player = start();
        APlayer.navigator.go("getInfoFoi?id=151-photo");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ShadowActivity.IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
        AugmentedPhoto photo = Robolectric.buildActivity(AugmentedPhoto.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, photo.cameraIconPosition[0], photo.cameraIconPosition[1], 0));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        player.onActivityResult(started.requestCode, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        assertTrue(shown(player).baseUrl, shown(player).baseUrl.contains("getInfoFoi?id=4-porte&photo="));
        assertTrue(shown(player).data.contains("La grande porte"));
    }

    @Test
    public void theAboutEntryOfTheMenusOpensTheAboutPage() throws Exception {
        Player player = start();
        assertTrue(shown(player).data.contains("getInfoFoi?id=1200-trace"));
        APlayer.navigator.go("getInfoFoi?id=1200-trace");
        assertTrue(shown(player).data.contains("Un guide des remparts et du marché du village."));
    }
}
