/*
 * Runs Player on the sample content that Engines.copyContent writes into a fresh temporary data
 * directory, as the launcher would start it. Pages reach the WebView through loadDataWithBaseURL,
 * so shown waits for posted work and returns the last page: its request URL and its HTML.
 * Navigation goes through the static APlayer.navigator, and session services are looked up in the
 * registry of APlayer.engine. Further tests cover permissions, the scanner and device-item
 * activities whose results come back to the player. Others cover location fixes that drive the AR
 * view and the tour's POI pushes, wifi keys that reveal hidden tours, thumbnails, sound, video and
 * the about page.
 */
package com.briravio.villagegauloisDLFR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import app.core.ServiceKeys;
import app.core.Session;
import app.core.platform.location.tracking.LocationTracker;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import app.handler.Engines;
import app.poifinder.DefaultPoiFinder;
import app.poifinder.PoiFinderKeys;
import app.text.Messages;

import c.a.cache.n.h.DiaporamaFileProvider;

import com.briravio.android.APlayer;
import com.briravio.application.paprika.APlayerImpl;
import com.briravio.application.paprika.wifi.WifiAPsManager;
import com.google.zxing.client.android.CaptureActivity;

import core.platform.server.Dispatcher;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * The player on the sample content, as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Player start() throws Exception {
        // TemporaryFolder gives each test a new root, so every start works on a freshly copied set
        // of content.
        Path root = data.getRoot().toPath();
        Engines.copyContent(root);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player.class).putExtra(APlayer.DATA_DIR, root.toString());
        return Robolectric.buildActivity(Player.class, intent).setup().get();
    }

    /**
     * Each call idles the main looper first, so a page load posted by go is finished before the
     * WebView is read.
     */
    private static ShadowWebView.LoadDataWithBaseURL shown(Player player) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(player.webView).getLastLoadDataWithBaseURL();
    }

    @Test
    public void startsOnTheWelcomePageThenFollowsLinksAndGoesBack() throws Exception {
        Player player = start();
        assertTrue(shown(player).baseUrl.endsWith("/getWelcomePage"));
        assertTrue(shown(player).data.contains("Bienvenue au village"));

        // APlayer.navigator is static; tests drive the player through it the way a link would.
        APlayer.navigator.go("getInfoFoi?id=4-porte");
        assertTrue(shown(player).data.contains("La grande porte"));

        // Back returns to the welcome page without finishing the player.
        back(player);
        assertTrue(shown(player).baseUrl, shown(player).baseUrl.contains("getWelcomePage"));
        assertTrue(shown(player).data.contains("Bienvenue au village"));
        assertFalse(player.isFinishing());
        // the layer display mode shows a POI of the content's layers
        APlayer.navigator.go("getInfoFoi?id=7-puits&displayMode=layer");
        assertTrue(shown(player).data.contains("Le puits"));

        // From the home page, back leaves the player.
        APlayer.navigator.go("getInfoFoi?id=10-homepage");
        // Back on the home page finishes the player instead of going to an earlier page.
        back(player);
        assertTrue(player.isFinishing());
    }

    private static void back(Player player) {
        // Sends both halves of the key press.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theExitItemFinishesAndShareOpensAChooser() throws Exception {
        Player player = start();
        // Showing the share dialog starts a chooser intent straight away.
        player.shareDialog.show();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(player).getNextStartedActivity().getAction());

        shadowOf(player).clickMenuItem(R.id.item_exit);
        assertTrue(player.isFinishing());
    }

    @Test
    public void theTourLinksTheScannerWhichRefusesAnUnknownCodeAndOpensAKnownOne() throws Exception {
        // Granting the camera first lets the scanner start instead of asking for permission (see
        // the test without the permission).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Player player = start();
        APlayer.navigator.go("getInfoFoi?id=53-remparts");
        // The tour page links to the scanner through jsGo.go.
        assertTrue(shown(player).data.contains("href=\"javascript:jsGo.go('getQrCodeScanner')\""));
        APlayer.navigator.go("getQrCodeScanner");
        ShadowActivity.IntentForResult scan = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // Passes the scan result directly. An unknown code shows the message below and starts the
        // scanner again with the same request code.
        player.onActivityResult(scan.requestCode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "INCONNU"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ce QR code n'est pas reconnu.", ShadowToast.getTextOfLatestToast());
        assertEquals(scan.requestCode, shadowOf(player).getNextStartedActivityForResult().requestCode);

        // A code known to the content opens the well's page.
        player.onActivityResult(scan.requestCode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "REMPARTS-PUITS"));
        assertTrue(shown(player).data.contains("Le puits"));
    }

    @Test
    public void pagesOpenTheScannerThroughQrScan() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Player player = start();
        // The page interface "qrScan" takes launchScan with no argument or with a list, and each
        // call starts a CaptureActivity.
        callFromPage(player, "qrScan", "launchScan");
        callFromPage(player, "qrScan", "launchScan", "REMPARTS-PORTE");
        assertEquals(CaptureActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CaptureActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Calls a script interface's method as a page does: the WebView lets pages reach only the
     * methods marked @JavascriptInterface.
     */
    private static void callFromPage(Player player, String name, String method, Object... args) throws Exception {
        // Looks up the object the WebView registered under that name.
        Object target = shadowOf(player.webView).getJavascriptInterface(name);
        for (Method m : target.getClass().getMethods()) {
            // The first public method with the same name and argument count that carries the
            // annotation is called. A method without the annotation fails the test, just as a page
            // could not reach it.
            if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                m.invoke(target, args);
                return;
            }
        }
        fail("a page cannot call " + name + "." + method);
    }

    @Test
    public void deviceItemsStartTheirActivityWhoseResultComesBackToTheWebView() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Player player = start();
        // Pairs of a device item's POI id and the activity it must start for a result.
        String[][] items = {{"158-panorama", PanoImmersif.class.getName()}, {"141-table", OrientationTable.class.getName()},
                {"151-photo", AugmentedPhoto.class.getName()}, {"150-machine", TimeMachine.class.getName()},
                {"155-silhouette", SilhouettePicture.class.getName()}};
        for (String[] item : items) {
            // Each round first opens the gate's page, so back after the item is expected to return
            // there.
            APlayer.navigator.go("getInfoFoi?id=4-porte");
            APlayer.navigator.go("getInfoFoi?id=" + item[0]);
            // A plain idle runs only tasks that are already due; 10 ms also runs those posted with
            // a short delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            ShadowActivity.IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
            assertEquals(item[1], started.intent.getComponent().getClassName());
            // ncDir is the data root followed by "/NC/".
            assertEquals(data.getRoot() + "/NC/", started.intent.getStringExtra("ncDir"));
            assertTrue(started.intent.getStringExtra("json").startsWith("{"));

            // A result with targetIFOI makes the player open that POI's page.
            player.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("targetIFOI", "7-puits"));
            assertTrue(shown(player).data.contains("Le puits"));
            // Back passes over the device item's page to the page before it.
            back(player);
            assertTrue(shown(player).baseUrl.contains("getInfoFoi?id=4-porte"));
        }
    }

    @Test
    public void withoutTheCameraPermissionADeviceItemAsksForItAndThePlayerStaysOnItsPage() throws Exception {
        Player player = start();
        APlayer.navigator.go("getInfoFoi?id=4-porte");
        // 158-panorama is not in this list; each of these items leaves the gate's page shown and
        // asks for the camera.
        for (String item : new String[] {"141-table", "150-machine", "151-photo", "155-silhouette"}) {
            APlayer.navigator.go("getInfoFoi?id=" + item);
            assertTrue(shown(player).baseUrl.endsWith("getInfoFoi?id=4-porte"));
            assertEquals(Manifest.permission.CAMERA, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        }
    }

    @Test
    public void asksForTheLocationWithItsRationaleAndFollowsTheUserOnceGranted() throws Exception {
        // With the rationale flag set, the player shows its explanation before asking for the
        // location.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Player player = start();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.rationale_location), shadowOf(rationale).getMessage());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(player).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);

        // Refused: the player goes on without following the user.
        LocationTracker tracker = ((Session) APlayer.engine.getRegistry().get(ServiceKeys.SESSION)).getTracker();
        // A denial leaves the tracker inactive.
        player.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(tracker.isActive());

        // The grant is recorded in the shadow application before the player is told about it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        player.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        locate(player, 261400, 6249700);
        // The fix's y must be within 2 of the simulated 6249700.
        assertEquals(6249700, tracker.getFix(1).getPosition().getCenterY(), 2);
    }

    @Test
    public void getMapArShowsTheArViewFollowingTheUserUntilThePlayerLeavesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Player player = start();
        APlayer.navigator.go("selectRoute?id=53-remparts");
        // The step page's URL, which leaving the AR view must bring back.
        String stepPage = shown(player).baseUrl;
        APlayer.navigator.go("getMapAR");
        APlayerImpl.ArMapView view = arView(player);

        // At the well, the tour's last located step: the gate, its first step, is 310 m away.
        APlayerImpl.setMaxDistanceForAR(100);
        locate(player, 261400, 6249700);
        assertEquals(0, ShadowAlertDialog.getShownDialogs().size());

        // Every step too far: one warning, whose cancel leaves the AR view.
        APlayerImpl.setMaxDistanceForAR(5000);
        // (0, 0) becomes latitude 0 and longitude 0, far from every step. The second fix checks
        // that a warning already shown is not shown again.
        locate(player, 0, 0);
        locate(player, 0, 0);
        assertEquals(Messages.get("TooFar.message"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        // Cancelling returns to the step page, removes the AR view and clears its
        // subscriptionCanceler.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(shown(player).baseUrl.startsWith(stepPage));
        assertNull(arView(player));
        assertNull(view.subscriptionCanceler);

        // A step in view shows its label; a tap opens its page (not pushed yet: the alert).
        APlayer.navigator.go("getMapAR");
        view = arView(player);
        // its label's button comes 100 ms after the view
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // An id with no ":index"; the label comes from the POI's text in the content.
        view.renderer.notifyPOIClick("arcctt:7-puits", null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" Le puits du village.", view.overlayButton.getText().toString());
        view.overlayButton.performClick();
        // Tapping the unpushed step opens its alert page with the POI and tour ids, and the AR
        // view is removed.
        assertTrue(shown(player).baseUrl.contains("getAlertNonPushedPoi?poiId=7-puits&tourId=53-remparts"));
        assertNull(arView(player));
    }

    /**
     * Only the direct children of the activity's content view are searched; null means no AR view
     * is shown.
     */
    private static APlayerImpl.ArMapView arView(Player player) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) player.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof APlayerImpl.ArMapView) {
                return (APlayerImpl.ArMapView) content.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A GPS fix at these Spherical Mercator metres.
     */
    private static void locate(Player player, double x, double y) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Reverses Spherical Mercator on a sphere of radius 6378137 m: longitude is x/R in
        // radians, and latitude is 2·atan(e^(y/R)) − π/2. For example, (0, 0) gives 0° and 0°.
        location.setLongitude(Math.toDegrees(x / 6378137));
        location.setLatitude(Math.toDegrees(2 * Math.atan(Math.exp(y / 6378137)) - Math.PI / 2));
        // the player asks for a fix a second at most
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fix is stamped after the one-second idle, so its time is the current elapsed time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The location is delivered to the registered listeners, and idle then runs the work they
        // posted.
        shadowOf((LocationManager) player.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStartedTourPushesItsPoisAsTheUserComesNear() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Player player = start();
        APlayer.navigator.go("selectRoute?id=53-remparts");
        Session session = (Session) APlayer.engine.getRegistry().get(ServiceKeys.SESSION);
        // The POI finder kept in the session under finderKey.
        DefaultPoiFinder finder = (DefaultPoiFinder) session.get(PoiFinderKeys.finderKey);

        locate(player, 261610, 6249470);
        // Near the gate, check returns the gate. The player opens its page with pushed=1 and
        // vibrates in the pattern asserted below.
        assertEquals("4-porte", finder.check(100000));
        assertTrue(shown(player).baseUrl.contains("getInfoFoi?id=4-porte&pushed=1"));
        assertArrayEquals(new long[] {0, 300, 100, 300, 1000, 300, 100, 300},
                shadowOf((Vibrator) player.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        // A second check at the same place returns nothing.
        assertNull(finder.check(110000));
        // the step list sees the pushed step as the code page and the map do
        String steps = ((Dispatcher) APlayer.engine).dispatch("getRoutePOIs").getBody();
        assertTrue(steps, steps.contains("<li id=\"liste_item_0\" class=\"etape_vue\">"));
        assertTrue(steps.contains("getInfoFoi?id=4-porte") && steps.contains("getAlertNonPushedPoi?poiId=6-tour-nord"));

        // At the well: not before the delay between two pushes.
        locate(player, 261400, 6249700);
        // Moved to the well: the check at 102000 returns nothing and the one at 104000 returns the
        // well.
        assertNull(finder.check(102000));
        assertEquals("7-puits", finder.check(104000));
    }

    @Test
    public void withOawapTheHiddenToursShowOnceTheRegisteredWifiReceiverSavesAKey() throws Exception {
        // The first start copies the content and supplies the intent that the second player
        // reuses.
        Intent launch = start().getIntent();
        // The content's session parameters now say oawap=1, and the player is started on it again.
        Files.write(data.getRoot().toPath().resolve("session.properties"), "oawap=1\n".getBytes(), StandardOpenOption.APPEND);
        ActivityController<Player> player = Robolectric.buildActivity(Player.class, launch).setup();
        PageManager pages = (PageManager) APlayer.engine.getRegistry().get(PageConstants.name);
        // While no key has been saved, the page manager lists no tours.
        assertEquals(0, pages.getPages().length);

        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(connectivity);
        // The last receiver registered for CONNECTIVITY_ACTION is taken to be the second player's
        // WifiAPsManager.
        WifiAPsManager receiver = (WifiAPsManager) receivers.get(receivers.size() - 1);
        receiver.saveKey("a key");
        // Saving a key makes both tours appear, in this order.
        assertEquals(Arrays.asList("53-remparts", "53-marche"), Arrays.asList(pages.getPages()));
        APlayer.navigator.go("getInfoFoi?id=53-remparts");
        assertTrue(shown(player.get()).data.contains("Le tour des remparts"));

        KeyguardManager keyguard = (KeyguardManager) player.get().getSystemService(Context.KEYGUARD_SERVICE);
        // While the player runs, its keyguard lock is disabled.
        assertFalse(shadowOf(keyguard.newKeyguardLock("player")).isEnabled());

        // destroyed, the player gives back the receiver and the lock screen
        player.destroy();
        // After destroy, the receiver is no longer registered and the lock is enabled again.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(connectivity).contains(receiver));
        assertTrue(shadowOf(keyguard.newKeyguardLock("player")).isEnabled());
    }

    @Test
    public void aTourWhoseStepIsMissingFromTheContentLeavesThePoiPagesShown() throws Exception {
        Intent launch = start().getIntent();
        Path json = data.getRoot().toPath().resolve("content.json");
        // String.replace changes nothing unless the text matches content.json exactly, line break
        // and spaces included. It adds "8-disparu", a step missing from the content, after
        // "1-quiz-remparts".
        Files.write(json, new String(Files.readAllBytes(json), StandardCharsets.UTF_8)
                .replace("\"1-quiz-remparts\"\n    ]", "\"1-quiz-remparts\", \"8-disparu\"\n    ]").getBytes(StandardCharsets.UTF_8));
        Player player = Robolectric.buildActivity(Player.class, launch).setup().get();

        APlayer.navigator.go("getInfoFoi?id=7-puits");
        assertTrue(shown(player).data.contains("Le puits du village."));
    }

    @Test
    public void theStepListShowsTheThumbnailOfEachStepSlideshow() throws Exception {
        // The cache provider is set before the player starts.
        APlayerImpl.offlineCache = new DiaporamaFileProvider();
        Player player = start();
        // The gate's slideshow is in its media 4, the well's in its media 1: both from NC/.
        String thumbs = "content://com.briravio.villagegauloisDLFR.files" + player.getCacheDir() + "/thumbs106x160/";
        // Reopens the step list up to 100 times, with 100 ms pauses, until both thumbnails appear,
        // so it waits at most about ten seconds.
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
        // A data source lasting 50 ms with no preparation delay, so the shadow player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(content + "wav"),
                new ShadowMediaPlayer.MediaInfo(50, 0));
        APlayer.navigator.go("getInfoFoi?id=4-porte");
        // The page sets autoplay to false, so the sound must wait for its play control.
        assertTrue(shown(player).data.contains("var audioUrl='/porte.wav';var autoplayAudio = false;"));

        // As the page's initSound does when it loads, then its play control.
        APlayer.JsSoundPlayer sound = (APlayer.JsSoundPlayer) shadowOf(player.webView).getJavascriptInterface("jsSoundPlayer");
        // With false it loads the sound without playing it, and play then starts it.
        sound.playNcSoundWithoutMC("/porte.wav", false);
        assertFalse(sound.isPlaying());
        sound.play();
        assertTrue(sound.isPlaying());

        ((APlayer.VideoPlayer) shadowOf(player.webView).getJavascriptInterface("videoPlayer")).playVideo("/porte.mp4");
        // The video's path is turned into the provider's content URI and passed in the "video"
        // extra.
        assertEquals(content + "mp4", shadowOf(player).getNextStartedActivity().getStringExtra("video"));
    }

    @Test
    public void theAugmentedPhotoTakesItsPhotoThenThePlayerShowsThePageOfItsLink() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Player player = start();
        APlayer.navigator.go("getInfoFoi?id=151-photo");
        // The 10 ms idle runs the delayed start of the photo activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ShadowActivity.IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
        // Builds the started activity from the intent the player sent, so it receives the player's
        // real extras.
        AugmentedPhoto photo = Robolectric.buildActivity(AugmentedPhoto.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        long now = SystemClock.uptimeMillis();
        // A press and a release at the camera icon, both at the same time.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            photo.dispatchTouchEvent(MotionEvent.obtain(now, now, action, photo.cameraIconPosition[0], photo.cameraIconPosition[1], 0));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        // The photo's result goes back to the player, which opens the link with a photo parameter:
        // the gate's page.
        player.onActivityResult(started.requestCode, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        assertTrue(shown(player).baseUrl, shown(player).baseUrl.contains("getInfoFoi?id=4-porte&photo="));
        assertTrue(shown(player).data.contains("La grande porte"));
    }

    @Test
    public void theAboutEntryOfTheMenusOpensTheAboutPage() throws Exception {
        Player player = start();
        // The welcome page links to the about page, whose text is checked next.
        assertTrue(shown(player).data.contains("getInfoFoi?id=1200-trace"));
        APlayer.navigator.go("getInfoFoi?id=1200-trace");
        assertTrue(shown(player).data.contains("Un guide des remparts et du marché du village."));
    }
}
