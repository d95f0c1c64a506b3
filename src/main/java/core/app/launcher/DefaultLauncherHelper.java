/*
 * Answers the launcher's network questions from the active network and shows messages as long
 * toasts.
 */
package core.app.launcher;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import core.app.activity.LauncherHelper;

/**
 * Reads the active network from the ConnectivityManager and shows messages as toasts.
 */
public class DefaultLauncherHelper implements LauncherHelper {
  private final Activity activity;

  public DefaultLauncherHelper(Activity activity) {
    this.activity = activity;
  }

  /**
   * Read afresh on each call; null when no network is active.
   */
  private NetworkInfo network() {
    return ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
  }

  @Override
  public boolean isConnected() {
    NetworkInfo info = network();
    // No active network counts as not connected, and as not roaming at 540.
    return info != null && info.isConnected();
  }

  @Override
  public boolean isRoaming() {
    NetworkInfo info = network();
    return info != null && info.isRoaming();
  }

  @Override
  public void showMessage(int messageId) {
    // messageId is a string resource id, looked up by Toast through the activity.
    Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
  }
}
