/*
 * Shows a modal alert whose message, title and OK label are looked up through Messages. The static
 * form needs only an activity; an instance keeps one so callers can show the dialog later without
 * passing it again.
 */
package com.briravio.android.noConnexion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.text.Messages;

public class NoConnexionDialog {
  public Activity activity;
  public NoConnexionDialog(Activity parent) {
    activity = parent; 
  }

  public static void showAlertDialog(Activity parent) {
    AlertDialog.Builder builder = new AlertDialog.Builder(parent);
    builder.setMessage(Messages.get("NoConnexionDialog.message"))
      .setTitle(Messages.get("NoConnexionDialog.title"))
      .setPositiveButton(Messages.get("NoConnexionDialog.ok"), new DialogInterface.OnClickListener() {
        // The button only dismisses the dialog; this handler adds no action of its own.
        @Override
        public void onClick(DialogInterface dialog, int id) {
          // Ne rien faire
        }
      });

    builder.create().show();
  }

  public void showAlertDialog() {
    NoConnexionDialog.showAlertDialog(activity);
  }
}
