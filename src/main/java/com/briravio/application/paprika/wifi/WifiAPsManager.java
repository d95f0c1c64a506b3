/*
 * Recognises the connected Wi-Fi network by comparing its Base64-encoded SSID with the lines of
 * the bundled asset kwap.bin, and on a match writes that encoded SSID to the private file kwap.
 * When a connectivity broadcast reports a connected, recognised Wi-Fi network, the receiver reads
 * the file back, stores the value in the session under "kwap" and reloads the settings page
 * manager with that session.
 */
package com.briravio.application.paprika.wifi;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import app.core.Session;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;

import com.briravio.android.connexion.ConnexionReceiver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class WifiAPsManager extends ConnexionReceiver {
  /**
   * Must be set before a broadcast for a recognised network arrives, since saveKey reads from it.
   */
  public Session storage;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
    // Broadcasts without a networkInfo extra are ignored.
    if (networkInfo == null) return;

		if (networkInfo.isAvailable() && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				if (isKnownWifi(context)) {
					saveKey(readStoredKey(context));
        }
			}
		} 
	}

	public static boolean isKnownWifi(Context context) {
		final WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		boolean isKnown = false;
		if (wifiInfo != null) {
			String s = wifiInfo.getSSID();
			if (s.length() != 0) {
				try {
					String v = wifiInfo.getSSID();
					// Strips the double quotes the platform puts around UTF-8 SSIDs, so "\"Home\""
					// is encoded as Home.
					if (v.endsWith("\"")) {
						v = v.substring(0, v.length()-1);
					}
					if (v.startsWith("\"")) {
						v = v.substring(1, v.length());
					}
					v = Base64.encodeToString(v.getBytes("UTF-8"), Base64.DEFAULT);
					// Base64.DEFAULT ends its output with a newline, while readLine drops line
					// terminators, so the newline is removed for the comparison to match.
					if (v.endsWith("\n")) {
						v = v.substring(0, v.length()-1);
					}
					AssetManager ast = context.getAssets();
					BufferedReader reader = new BufferedReader(new InputStreamReader(ast.open("kwap.bin")));

					String ligne;
					while ((ligne = reader.readLine()) != null) {
						if (v.equals(ligne)) {
							FileOutputStream os;
							try {
								os = context.openFileOutput("kwap", Context.MODE_PRIVATE);
								os.write(v.getBytes());
								os.close();
								isKnown = true;	
								break;
							} catch (FileNotFoundException e) {
								break;
							}
						}
					}
				} catch (UnsupportedEncodingException e1) {
					// Erreur, on ne fait rien
				} catch (IOException e) {
					// Erreur, on ne fait rien
				}
			}
		}
		// False when the SSID is empty, no line matches, or reading or writing fails.
		return isKnown;
	}
	
	public static String readStoredKey(Context context) {
		try {
			FileInputStream fis = context.openFileInput("kwap");
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
			fis.close();
			return sb.toString();
		} catch (Throwable t) {
			// Lines are joined without separators; any failure, including a missing kwap file,
			// yields null.
			return null;
		}
	}

	public void saveKey(String k) {
    storage.put("kwap", k);
    PageManager pm = (PageManager)storage.get(PageConstants.settings);
    pm.load(storage);
	}
}
