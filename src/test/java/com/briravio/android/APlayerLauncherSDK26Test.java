package com.briravio.android;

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

import com.briravio.villagegauloisDLFR.R;

import core.app.activity.LauncherHelper;
import core.app.download.listener.DownloadListener;
import core.app.download.task.DownloadTask;
import core.app.launcher.DefaultLauncherHelper;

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
 * The launcher's jobs on the sample content package, served by the stub content server.
 */
@RunWith(RobolectricTestRunner.class)
public class APlayerLauncherSDK26Test {

  /**
   * TEMPORARY: the app's AMain/Main as written, except getPlayerClass() and checkKnownWifi()
   * (WifiAPsManager is not in the build yet), until Player compiles; then MainLauncherTest (the
   * same tests on Main) replaces this test.
   */
  public static class Launcher extends APlayerLauncherSDK26 {
    @Override public Class<?> getPlayerClass() { return PlayerStandIn.class; }
    @Override public String getBaseUrl() { return getString(R.string.baseURL); }
    @Override public void checkKnownWifi() { }
    @Override public String getTargetApp() { return getString(R.string.targetApp); }
    @Override public String getAppName(String lang) { return getString(R.string.app_name); }
    @Override public String getLanguageCode() { return getString(R.string.lang); }
    @Override public int getCannotStartAppMessageId() { return R.string.cannotStartApp; }
    @Override public int getCheckForUpdatesMessageId() { return R.string.checkForUpdates; }
    @Override public int getCannotUpdateMessageId() { return R.string.cannotUpdate; }
    @Override public int getUpdatedMessageId() { return R.string.updated; }
    @Override public int getUpToDateMessageId() { return R.string.uptodate; }
    @Override public int getUpdateInProgressMessageId() { return R.string.updateInProgress; }
    @Override public int getDownloadingMessageId() { return R.string.downloading; }
    @Override public int getNoConnectionForUpdatesMessageId() { return R.string.noCxForUpdates; }
    @Override public int getNoConnectionToDownloadMessageId() { return R.string.noCxToDownload; }
    @Override public int getNoDataForAppMessageId() { return R.string.noDataForApp; }
    @Override public int getTrialMessageId() { return R.string.essai; }
    @Override public void setLauncherContentView() { setContentView(R.layout.fond); }
    @Override public int getNoDataMessageId() { return R.string.noData; }
    @Override public int getNoDataNoConnectionMessageId() { return R.string.noDataNoConnexionMessage; }
    @Override public int getNoDataNoConnectionTitleId() { return R.string.noDataNoConnexionTitle; }
    @Override public int getNoDataNoConnectionOkId() { return R.string.noDataNoConnexionOk; }
    @Override public int getRoamingMessageId() { return R.string.roamingConnexionMessage; }
    @Override public int getRoamingTitleId() { return R.string.roamingConnexionTitle; }
    @Override public int getRoamingOkId() { return R.string.roamingConnexionOk; }
    @Override public int getRoamingNotOkId() { return R.string.roamingConnexionNotOk; }
    @Override public int getVersionViewId() { return R.id.version; }
    @Override public DownloadTask createDownloadTask(DownloadListener p, String adresse) {
      return new DownloadTask(getLocalPath() + appDescriptor.name, appDescriptor.version, appDescriptor.name, adresse, p);
    }
    @Override public LauncherHelper createLauncherHelper() { return new DefaultLauncherHelper(this); }
    @Override public boolean isUpdateCheckEnabled() { return true; }
    @Override public boolean isTrialVersion() { return false; }
  }

  public static class PlayerStandIn extends Activity {
  }

  public static class TrialLauncher extends Launcher {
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
      for (Path file : (Iterable<Path>) files::iterator) {
        Files.copy(file, content.resolve(file.getFileName()));
      }
    }
    server = new ContentServer(content.toFile(), "villagegauloisDLFR", 0);
    RuntimeEnvironment.getApplication().getSharedPreferences(APlayerLauncherSDK26.SETTINGS, Context.MODE_PRIVATE)
        .edit().putString(APlayerLauncherSDK26.SETTING_BASE_URL, server.getBaseUrl()).commit();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private static <T extends Activity> T launch(Class<T> launcher) {
    return Robolectric.buildActivity(launcher).setup().get();
  }

  /** Runs the launcher's posted work until the condition holds. */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      assertTrue("launcher timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /** Waits for the launcher to finish and returns the data directory it started the player on. */
  private static File startedPlayerData(Activity launcher) throws InterruptedException {
    await(launcher::isFinishing);
    Intent player = shadowOf(launcher).getNextStartedActivity();
    assertEquals(PlayerStandIn.class.getName(), player.getComponent().getClassName());
    return new File(player.getStringExtra(APlayerLauncherSDK26.DATA_DIR));
  }

  private static String string(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  @Test
  public void firstStartDownloadsAndUnpacksTheContentThenStartsThePlayer() throws Exception {
    File data = startedPlayerData(launch(Launcher.class));

    assertEquals(string(R.string.updated), ShadowToast.getTextOfLatestToast());
    assertArrayEquals(Files.readAllBytes(content.resolve("content.json")), Files.readAllBytes(data.toPath().resolve("content.json")));
    assertTrue(new File(data, "session.properties").isFile());
  }

  @Test
  public void secondStartFindsTheContentUpToDate() throws Exception {
    File first = startedPlayerData(launch(Launcher.class));
    Launcher second = launch(Launcher.class);
    assertTrue(((android.widget.TextView) second.findViewById(R.id.version)).getText().toString().startsWith("1.0 / "));

    assertEquals(first, startedPlayerData(second));
    assertEquals(string(R.string.uptodate), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aChangedPackageReplacesTheData() throws Exception {
    File data = startedPlayerData(launch(Launcher.class));
    Files.delete(content.resolve("qrCode.properties"));

    assertEquals(data, startedPlayerData(launch(Launcher.class)));
    assertEquals(string(R.string.updated), ShadowToast.getTextOfLatestToast());
    assertFalse(new File(data, "qrCode.properties").exists());
    assertTrue(new File(data, "content.json").isFile());
  }

  @Test
  public void serverDownAndNoDataShowsTheNoDataDialog() throws Exception {
    server.stop();
    Launcher launcher = launch(Launcher.class);
    await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

    assertEquals(string(R.string.noDataNoConnexionMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    assertNull(shadowOf(launcher).getNextStartedActivity());
  }

  @Test
  public void serverDownWithDataStartsThePlayerOnThatData() throws Exception {
    File data = startedPlayerData(launch(Launcher.class));
    server.stop();

    assertEquals(data, startedPlayerData(launch(Launcher.class)));
    assertEquals(string(R.string.noCxForUpdates), ShadowToast.getTextOfLatestToast());
    assertTrue(new File(data, "content.json").isFile());
  }

  @Test
  public void aTrialVersionDoesNotStart() {
    TrialLauncher launcher = launch(TrialLauncher.class);

    assertEquals(string(R.string.essai), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(launcher).getNextStartedActivity());
    assertFalse(launcher.getContentDir().exists());
  }

  @Test
  public void roamingAsksBeforeDownloading() throws Exception {
    NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
    roaming.setRoaming(true);
    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).setActiveNetworkInfo(roaming);
    Launcher launcher = launch(Launcher.class);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(string(R.string.roamingConnexionMessage), shadowOf(dialog).getMessage());
    assertFalse(launcher.getContentDir().exists());

    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertTrue(new File(startedPlayerData(launcher), "content.json").isFile());
  }
}
