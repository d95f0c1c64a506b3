/*
 * Callbacks for one download: repeated progress reports, then either completion or failure.
 */
package core.app.download.listener;

import java.io.IOException;

/**
 * Callbacks of a DownloadTask, called on its download thread.
 */
public interface DownloadListener {
  /**
   * Sent only when the whole percent changes, and stays 0 while the size is unknown.
   */
  void onProgress(String name, int percent);

  /** The file is complete at path; version is the one the task was given. */
  void onDownloaded(String path, String version);

  void onDownloadFailed(String name, IOException e);
}
