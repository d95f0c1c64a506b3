/*
 * Base receiver for connectivity changes; its onReceive does nothing, so the subclass's call to it
 * is harmless and all the work stays in the subclass.
 */
package com.briravio.android.connexion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the receivers of connectivity changes (ConnectivityManager.CONNECTIVITY_ACTION, with the
 * network in the "networkInfo" extra). Subclasses call it first, then act on the new network.
 */
public abstract class ConnexionReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
