/*
 * Each test copies the sample content package from stubs/content into a temporary folder and
 * serves it with the stub content server. Its base URL is written into the launcher's shared
 * settings, where Main reads it. Main compares the package with its local data, downloads and
 * unpacks it if needed, and shows a toast. It then starts Player with DATA_DIR set and finishes.
 * await and startedPlayerData wait for that to happen. Other tests cover a server that is down,
 * roaming, and a trial build that never starts.
 */
package com.briravio.villagegauloisDLFR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.briravio.android.APlayerLauncherSDK26;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.server.ContentServer;

/**
 * The launcher Main: its jobs on the sample content package, served by the stub content server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLauncherTest {

  /**
   * A launcher that reports itself as a trial version and otherwise behaves like Main.
   */
  public static class TrialMain extends Main {
    @Override public boolean isTrialVersion() { return true; }
  }

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Path content;
  private ContentServer server;

  @Before
  public void startServer() throws IOException {
    content = tmp.newFolder("content").toPath();
    try (Stream<Path> files = Files.list(new File("stubs/content").toPath())) {
      // The cast turns the stream's iterator into something a for-each loop can use; it works
      // because the stream is read only once.
      for (Path file : (Iterable<Path>) files::iterator) {
        // The copy lets tests delete files from the served package without touching stubs/content.
        Files.copy(file, content.resolve(file.getFileName()));
      }
    }
    server = new ContentServer(content.toFile(), "villagegauloisDLFR", 0);
    // commit writes the setting before the launcher is built, so the launcher sees the server's
    // URL from its first read.
    RuntimeEnvironment.getApplication().getSharedPreferences(APlayerLauncherSDK26.SETTINGS, Context.MODE_PRIVATE)
        .edit().putString(APlayerLauncherSDK26.SETTING_BASE_URL, server.getBaseUrl()).commit();
  }

  @After
  public void stopServer() {
    // Some tests stop the server earlier, and this runs again after them.
    server.stop();
  }

  private static <T extends Activity> T launch(Class<T> launcher) {
    return Robolectric.buildActivity(launcher).setup().get();
  }

  /** Runs the launcher's posted work until the condition holds. */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    // The limit is 20 s of real time, and the assertion fails the test once it has passed.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      assertTrue("launcher timed out", System.currentTimeMillis() < end);
      // Each round runs the tasks due on the main looper, then sleeps for real so that work the
      // looper does not drive can move forward.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /** Waits for the launcher to finish and returns the data directory it started the player on. */
  private static File startedPlayerData(Activity launcher) throws InterruptedException {
    await(launcher::isFinishing);
    // getNextStartedActivity removes the intent from the queue, so each launcher's player intent
    // can be read only once.
    Intent player = shadowOf(launcher).getNextStartedActivity();
    assertEquals(Player.class.getName(), player.getComponent().getClassName());
    return new File(player.getStringExtra(APlayerLauncherSDK26.DATA_DIR));
  }

  private static String string(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  @Test
  public void firstStartDownloadsAndUnpacksTheContentThenStartsThePlayer() throws Exception {
    // A first start unpacks content.json byte for byte as served, creates session.properties, and
    // shows the "updated" message.
    File data = startedPlayerData(launch(Main.class));

    assertEquals(string(R.string.updated), ShadowToast.getTextOfLatestToast());
    assertArrayEquals(Files.readAllBytes(content.resolve("content.json")), Files.readAllBytes(data.toPath().resolve("content.json")));
    assertTrue(new File(data, "session.properties").isFile());
  }

  @Test
  public void secondStartFindsTheContentUpToDate() throws Exception {
    File first = startedPlayerData(launch(Main.class));
    Main second = launch(Main.class);
    // The version view shows "1.0 / " followed by text this test does not check.
    assertTrue(((android.widget.TextView) second.findViewById(R.id.version)).getText().toString().startsWith("1.0 / "));

    // The second start uses the same data directory as the first.
    assertEquals(first, startedPlayerData(second));
    assertEquals(string(R.string.uptodate), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aChangedPackageReplacesTheData() throws Exception {
    File data = startedPlayerData(launch(Main.class));
    // Removing a file changes the served package, and the launcher must then drop it from the data
    // instead of merging the old and new packages.
    Files.delete(content.resolve("qrCode.properties"));

    assertEquals(data, startedPlayerData(launch(Main.class)));
    assertEquals(string(R.string.updated), ShadowToast.getTextOfLatestToast());
    assertFalse(new File(data, "qrCode.properties").exists());
    assertTrue(new File(data, "content.json").isFile());
  }

  @Test
  public void serverDownAndNoDataShowsTheNoDataDialog() throws Exception {
    server.stop();
    Main launcher = launch(Main.class);
    // With neither a server nor data, the launcher shows a dialog instead of starting the player.
    await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

    assertEquals(string(R.string.noDataNoConnexionMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    assertNull(shadowOf(launcher).getNextStartedActivity());
  }

  @Test
  public void serverDownWithDataStartsThePlayerOnThatData() throws Exception {
    File data = startedPlayerData(launch(Main.class));
    server.stop();

    assertEquals(data, startedPlayerData(launch(Main.class)));
    assertEquals(string(R.string.noCxForUpdates), ShadowToast.getTextOfLatestToast());
    assertTrue(new File(data, "content.json").isFile());
  }

  @Test
  public void aTrialVersionDoesNotStart() {
    TrialMain launcher = launch(TrialMain.class);

    assertEquals(string(R.string.essai), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(launcher).getNextStartedActivity());
    // A trial start creates no content directory.
    assertFalse(launcher.getContentDir().exists());
  }

  @Test
  public void roamingAsksBeforeDownloading() throws Exception {
    // A connected mobile network marked available; the roaming flag is set on the next line.
    NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
    roaming.setRoaming(true);
    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).setActiveNetworkInfo(roaming);
    Main launcher = launch(Main.class);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(string(R.string.roamingConnexionMessage), shadowOf(dialog).getMessage());
    // The dialog appears before any download, so the content directory is still absent.
    assertFalse(launcher.getContentDir().exists());

    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Confirming starts the download, and the launcher then starts the player on the unpacked
    // data.
    assertTrue(new File(startedPlayerData(launcher), "content.json").isFile());
  }
}
