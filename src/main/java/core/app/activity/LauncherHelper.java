/*
 * Device services the launcher needs: network state checks and showing a message by resource id.
 */
package core.app.activity;

/**
 * What the launcher asks of the device: the state of the network and the display of a message.
 */
public interface LauncherHelper {
  boolean isConnected();

  boolean isRoaming();

  void showMessage(int messageId);
}
