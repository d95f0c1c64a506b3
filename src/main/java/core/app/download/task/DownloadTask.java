/*
 * Downloads one URL to one file on a new thread. start spawns the thread and run does the work: it
 * checks for HTTP 200, copies the body in 8 KB chunks and reports the percent whenever it changes.
 * Any IOException deletes the file and reports failure; only a download that finishes reaches
 * onDownloaded. Every listener call happens on the download thread.
 */
package core.app.download.task;

import core.app.download.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at address into path on a background thread, telling the listener the
 * progress in percent, then the end or the failure (a failed download leaves no file).
 */
public class DownloadTask implements Runnable {
  private final String path;
  private final String version;
  private final String name;
  private final String address;
  private final DownloadListener listener;

  public DownloadTask(String path, String version, String name, String address, DownloadListener listener) {
    this.path = path;
    this.version = version;
    this.name = name;
    this.address = address;
    this.listener = listener;
  }

  /**
   * Each call starts another thread running the same task, all writing to the same path.
   */
  public void start() {
    new Thread(this, "download " + name).start();
  }

  @Override
  public void run() {
    File file = new File(path);
    try {
      // The mkdirs result is ignored; if the folders cannot be made, opening the file throws and
      // the failure path runs.
      file.getParentFile().mkdirs();
      HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
      try {
        // Any status but 200, redirects included, is turned into an IOException and handled as a
        // failed download.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          throw new IOException(address + ": HTTP " + connection.getResponseCode());
        }
        // -1 when the server gives no length, which keeps the percent at 0.
        long length = connection.getContentLengthLong();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
          byte[] buffer = new byte[8192];
          long done = 0;
          int n, shown = -1;
          while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            done += n;
            // With a length of 20000, the first 8192 bytes give 819200 / 20000 = 40 after integer
            // division.
            int percent = length > 0 ? (int) (done * 100 / length) : 0;
            // shown starts at -1, so the first chunk is always reported, even at 0 percent.
            if (percent != shown) {
              listener.onProgress(name, shown = percent);
            }
          }
        }
      } finally {
        connection.disconnect();
      }
    } catch (IOException e) {
      // Removes whatever is at path, including a file from before when the failure came before
      // writing began.
      file.delete();
      listener.onDownloadFailed(name, e);
      return;
    }
    // Outside the try, so an exception thrown by the listener here does not delete the finished
    // file.
    listener.onDownloaded(path, version);
  }
}
