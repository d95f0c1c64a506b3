/*
 * Starts a QR code scan from web page JavaScript and turns an accepted result into page
 * navigation. A launch stores the accepted codes, starts the capture activity under a fixed
 * request code and registers with the host activity. The result comes back through handleResult,
 * which either opens urlPrefix plus the code or shows the error and rescans with the same accepted
 * codes.
 */
package com.briravio.android.qrcode.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import core.app.activity.ActivityResultHost;
import app.core.player.result.ActivityResultHandler;
import core.app.activity.qrcode.QRCodeValidator;
import app.core.model.ids.RequestCodes;

import com.briravio.android.APlayer;
import com.google.zxing.client.android.CaptureActivity;

public class QRCodeScanner extends QRCodeValidator implements ActivityResultHandler {
  /**
   * Taken once when the class loads, so every scanner shares this request code.
   */
  public static final int MENU_SCAN_QRCODE_REQUEST_CODE = RequestCodes.next();
  public Activity activity;
  public Context context;
  public APlayer.JSPageChanger pageChanger;
  public String urlPrefix;
	
	public QRCodeScanner(Activity activity, Context context, APlayer.JSPageChanger pageChanger, String urlPrefix) {
		this.activity = activity;
    this.context = context;
    this.pageChanger = pageChanger;
    this.urlPrefix = urlPrefix;
	}

  @Override
  public void handleResult(Intent intent, String errorMessage) {
		String qrcode = intent.getStringExtra("SCAN_RESULT");
		if (isAccepted(qrcode)) {
			pageChanger.go(urlPrefix+qrcode);
		} else {
			Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
      // Reuses the stored codes, so a rejected scan reopens the scanner with the same filter.
      internalLaunchScan(acceptedCodes);
		}
	}

  public void internalLaunchScan(String[] valuesToCheck) {
    acceptedCodes = valuesToCheck;
    Intent intent = new Intent(activity.getApplicationContext(), CaptureActivity.class);
    intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
    intent.putExtra("com.briravio.zxing.SCAN", "com.briravio.zxing.SCAN");
    activity.startActivityForResult(intent, MENU_SCAN_QRCODE_REQUEST_CODE);
    ((ActivityResultHost) activity).awaitActivityResult(MENU_SCAN_QRCODE_REQUEST_CODE);
  }

  @JavascriptInterface
  public void launchScan() {
    internalLaunchScan(null);
  }

  @JavascriptInterface
  public void launchScan(String valuesToCheck) {
    internalLaunchScan(parseAcceptedCodes(valuesToCheck));
  }

  /**
   * urlPrefix is kept, so only the Android objects change.
   */
  public void setContextParams(Activity activity, Context context, APlayer.JSPageChanger pageChanger) {
		this.activity = activity;
    this.context = context;
    this.pageChanger = pageChanger;
	}
}
