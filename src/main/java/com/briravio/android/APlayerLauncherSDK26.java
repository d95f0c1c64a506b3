/*
 * Decides on each start whether the installed content can be used as it is, must be checked
 * against the server, or must be downloaded, and ends by starting the player or finishing. The
 * version check runs on a background thread, and its result comes back to the UI thread through
 * runOnUiThread. The download runs in the subclass's DownloadTask, whose listener unpacks the
 * package and records its version. A package is unpacked into a sibling directory and moved into
 * place only when complete, and content counts as installed only while that directory exists and a
 * version is recorded.
 */
package com.briravio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import core.app.activity.LauncherHelper;
import core.app.download.listener.DownloadListener;
import core.app.download.task.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The launcher: shows its view with the app and content versions, checks the connection, asks the
 * server for the app's content package (getBaseUrl() + getTargetApp() answers a descriptor:
 * "name" = the package zip, relative to the base URL, and "version"), downloads a new version with
 * a DownloadTask, unpacks it into the data directory and starts the player class on it, its path in
 * the DATA_DIR extra. A trial version does not start.
 */
public abstract class APlayerLauncherSDK26 extends Activity {
  /** Intent extra of the player: the data directory (the content root). */
  public static final String DATA_DIR = "dataDir";
  /** Launcher settings: the installed content version, and a server address that replaces getBaseUrl(). */
  public static final String SETTINGS = "launcher";
  /**
   * Read before getBaseUrl() in checkForUpdates, so a stored address replaces the built-in one.
   */
  public static final String SETTING_BASE_URL = "baseURL";
  /**
   * Written only after a package has been unpacked, so it names the content now in the data
   * directory.
   */
  private static final String SETTING_VERSION = "version";

  /** The content package that the server offers. */
  public static class AppDescriptor {
    public String name;
    public String version;
  }

  /**
   * The descriptor of the package being downloaded, set just before the download starts.
   */
  protected AppDescriptor appDescriptor;
  private LauncherHelper helper;
  private ProgressDialog progress;

  public abstract Class<?> getPlayerClass();
  public abstract String getBaseUrl();
  public abstract void checkKnownWifi();
  public abstract String getTargetApp();
  public abstract String getAppName(String lang);
  public abstract String getLanguageCode();
  public abstract int getCannotStartAppMessageId();
  public abstract int getCheckForUpdatesMessageId();
  public abstract int getCannotUpdateMessageId();
  public abstract int getUpdatedMessageId();
  public abstract int getUpToDateMessageId();
  public abstract int getUpdateInProgressMessageId();
  public abstract int getDownloadingMessageId();
  public abstract int getNoConnectionForUpdatesMessageId();
  public abstract int getNoConnectionToDownloadMessageId();
  public abstract int getNoDataForAppMessageId();
  public abstract int getTrialMessageId();
  public abstract void setLauncherContentView();
  public abstract int getNoDataMessageId();
  public abstract int getNoDataNoConnectionMessageId();
  public abstract int getNoDataNoConnectionTitleId();
  public abstract int getNoDataNoConnectionOkId();
  public abstract int getRoamingMessageId();
  public abstract int getRoamingTitleId();
  public abstract int getRoamingOkId();
  public abstract int getRoamingNotOkId();
  public abstract int getVersionViewId();
  public abstract DownloadTask createDownloadTask(DownloadListener listener, String address);
  public abstract LauncherHelper createLauncherHelper();
  public abstract boolean isUpdateCheckEnabled();
  public abstract boolean isTrialVersion();

  /** Where the package is downloaded before it is unpacked; ends with a separator. */
  public String getLocalPath() {
    return getCacheDir().getPath() + File.separator;
  }

  /** The data directory: the unpacked content package. */
  public File getContentDir() {
    // Named after the target app under the app's private files; the player is given this path.
    return new File(getFilesDir(), getTargetApp());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLauncherContentView();
    setTitle(getAppName(getLanguageCode()));
    showVersion();
    helper = createLauncherHelper();
    // A trial build shows its message and finishes before any connection check.
    if (isTrialVersion()) {
      helper.showMessage(getTrialMessageId());
      finish();
      return;
    }
    checkKnownWifi();
    // Read once here; the roaming dialog's negative button uses this value, not a fresh check.
    boolean installed = installedVersion() != null;
    // The tests run in order. With no connection, installed content is used. Installed content
    // with update checks off starts at once. Roaming asks before any data is used. Otherwise the
    // server is asked.
    if (!helper.isConnected()) {
      noConnection();
    } else if (installed && !isUpdateCheckEnabled()) {
      startPlayer();
    } else if (helper.isRoaming()) {
      // Not cancelable, so the user must choose: check anyway, or use the installed content (or
      // stop when there is none).
      new AlertDialog.Builder(this).setCancelable(false)
          .setTitle(getRoamingTitleId()).setMessage(getRoamingMessageId())
          .setPositiveButton(getRoamingOkId(), (dialog, which) -> checkForUpdates())
          .setNegativeButton(getRoamingNotOkId(), (dialog, which) -> {
            if (installed) {
              startPlayer();
            } else {
              stop(getNoDataMessageId());
            }
          }).show();
    } else {
      checkForUpdates();
    }
  }

  private SharedPreferences settings() {
    return getSharedPreferences(SETTINGS, MODE_PRIVATE);
  }

  private String installedVersion() {
    // A version counts only while the content directory exists, so removed content reads as not
    // installed even if the preference is still there.
    return getContentDir().isDirectory() ? settings().getString(SETTING_VERSION, null) : null;
  }

  private void showVersion() {
    String version = "";
    try {
      version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // no app version: the content version alone is shown
    }
    // App version 2.1 with content version 14 shows "2.1 / 14"; with no content it shows "2.1".
    String content = installedVersion();
    ((TextView) findViewById(getVersionViewId())).setText(content == null ? version : version + " / " + content);
  }

  private void checkForUpdates() {
    helper.showMessage(getCheckForUpdatesMessageId());
    // Read on the UI thread and passed to both the descriptor check and the download, so both use
    // the same server.
    String base = settings().getString(SETTING_BASE_URL, getBaseUrl());
    // Network access stays off the main thread, and both outcomes come back through runOnUiThread.
    new Thread(() -> {
      try {
        // The descriptor's address is the base plus the target app's name: base "B/" and app
        // "tour" give "B/tour".
        AppDescriptor descriptor = readDescriptor(base + getTargetApp());
        runOnUiThread(() -> update(descriptor, base));
      } catch (IOException e) {
        // Any read failure, a malformed descriptor included, is handled as having no connection.
        runOnUiThread(this::noConnection);
      }
    }, "launcher").start();
  }

  /** The descriptor at address, or null when the server has no package for this app. */
  private static AppDescriptor readDescriptor(String address) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
    try {
      // 404 means the server has no package. Any other status goes on to read the body, and
      // getInputStream throws for an error status.
      if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
        return null;
      }
      Properties properties = new Properties();
      try (InputStream in = connection.getInputStream()) {
        // Properties format, with lines such as name=tour.zip and version=14.
        properties.load(in);
      }
      AppDescriptor descriptor = new AppDescriptor();
      descriptor.name = properties.getProperty("name");
      descriptor.version = properties.getProperty("version");
      // Both keys are required; a partial descriptor is an error, not a missing package.
      if (descriptor.name == null || descriptor.version == null) {
        throw new IOException(address + ": no package name or version");
      }
      return descriptor;
    } finally {
      // Runs on every path, whether the method returns or throws.
      connection.disconnect();
    }
  }

  private void noConnection() {
    // With content installed, the player starts on it. With none, the user can only acknowledge,
    // and the launcher then finishes.
    if (installedVersion() != null) {
      helper.showMessage(getNoConnectionForUpdatesMessageId());
      startPlayer();
    } else {
      new AlertDialog.Builder(this).setCancelable(false)
          .setTitle(getNoDataNoConnectionTitleId()).setMessage(getNoDataNoConnectionMessageId())
          .setPositiveButton(getNoDataNoConnectionOkId(), (dialog, which) -> finish()).show();
    }
  }

  private void update(AppDescriptor descriptor, String base) {
    boolean installed = installedVersion() != null;
    // A null descriptor means the server has no package for this app.
    if (descriptor == null) {
      if (installed) {
        startPlayer();
      } else {
        stop(getNoDataForAppMessageId());
      }
    } else if (descriptor.version.equals(installedVersion())) {
      // The comparison is textual, so "1.0" and "1.00" count as different versions and would start
      // a download.
      helper.showMessage(getUpToDateMessageId());
      startPlayer();
    } else {
      // Any other version, older or newer, is downloaded. The progress dialog is not cancelable,
      // so the user waits for the result.
      appDescriptor = descriptor;
      progress = new ProgressDialog(this);
      progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progress.setMessage(getString(installed ? getUpdateInProgressMessageId() : getDownloadingMessageId()));
      progress.setCancelable(false);
      progress.show();
      createDownloadTask(new DownloadListener() {
        @Override
        public void onProgress(String name, int percent) {
          // Listener calls may arrive off the UI thread, so progress updates are posted to it.
          runOnUiThread(() -> progress.setProgress(percent));
        }

        @Override
        public void onDownloaded(String path, String version) {
          try {
            // Unpacks on the listener's thread; the version is recorded only after the unpack
            // succeeds.
            unpack(new File(path), getContentDir());
            // commit writes synchronously, so afterDownload, posted next, already sees the new
            // version.
            settings().edit().putString(SETTING_VERSION, version).commit();
            runOnUiThread(() -> afterDownload(getUpdatedMessageId()));
          } catch (IOException e) {
            runOnUiThread(() -> afterDownload(installed ? getCannotUpdateMessageId() : getCannotStartAppMessageId()));
          } finally {
            // The downloaded zip is removed whether or not the unpack worked.
            new File(path).delete();
          }
        }

        @Override
        public void onDownloadFailed(String name, IOException e) {
          runOnUiThread(() -> afterDownload(installed ? getCannotUpdateMessageId() : getNoConnectionToDownloadMessageId()));
        }
      }, base + descriptor.name).start();
    }
  }

  /** After a download: shows the message, then starts the player if there is content. */
  private void afterDownload(int messageId) {
    progress.dismiss();
    // Decided by what is on disk now: a failed update that left the old content still starts it,
    // while a failed first install stops with the message.
    if (installedVersion() != null) {
      helper.showMessage(messageId);
      startPlayer();
    } else {
      stop(messageId);
    }
  }

  /** Unpacks the zip into a new directory that then replaces dir. */
  private static void unpack(File zip, File dir) throws IOException {
    // A sibling directory such as files/tour.new, so the old content stays in place until the new
    // content is complete.
    File unpacked = new File(dir.getPath() + ".new");
    // Leftovers from an earlier interrupted unpack are cleared first.
    delete(unpacked);
    // Canonical, with a trailing separator, so an entry such as "../x" that resolves outside the
    // new directory fails the prefix test.
    String root = unpacked.getCanonicalPath() + File.separator;
    int files = 0;
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
      byte[] buffer = new byte[8192];
      for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
        File file = new File(unpacked, entry.getName());
        if (!file.getCanonicalPath().startsWith(root)) {
          throw new IOException("entry outside the package: " + entry.getName());
        }
        // Directory entries only create directories and are not counted as files.
        if (entry.isDirectory()) {
          file.mkdirs();
          continue;
        }
        // Parents are created because a zip may list a file before its directory entry, or with
        // none at all.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
          for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
          }
        }
        files++;
      }
    }
    // A package with no files is refused before the old content is touched.
    if (files == 0) {
      throw new IOException(zip + ": not a content package");
    }
    // The old content is deleted only now, just before the rename.
    delete(dir);
    if (!unpacked.renameTo(dir)) {
      throw new IOException("cannot move " + unpacked + " to " + dir);
    }
  }

  private static void delete(File file) {
    // listFiles returns null for a plain file or a missing path, which ends the recursion there.
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    // A failed deletion is not reported.
    file.delete();
  }

  private void stop(int messageId) {
    helper.showMessage(messageId);
    finish();
  }

  private void startPlayer() {
    Intent intent = new Intent(this, getPlayerClass());
    // The player reads this path from the DATA_DIR extra.
    intent.putExtra(DATA_DIR, getContentDir().getPath());
    startActivity(intent);
    // The launcher finishes, so back from the player does not return to it.
    finish();
  }
}
