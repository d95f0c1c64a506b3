package com.briravio.android.silhouettepicture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the silhouette photo library's activity. The real one works the camera, the sensors
 * and GL through native code; this one reads the extras the app starts it with and, having nothing
 * to show, finishes at once with the result set before: RESULT_CANCELED unless the app's code set
 * one.
 */
public class SilhouettePicture extends Activity {

    public String baseDir, ncDir, lfDir, json, silhouetteParameters, photoPrefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        baseDir = intent.getStringExtra("baseDir");
        ncDir = intent.getStringExtra("ncDir");
        lfDir = intent.getStringExtra("lfDir");
        json = intent.getStringExtra("json");
        silhouetteParameters = intent.getStringExtra("SilhouettePictureParameters.json");
        photoPrefix = intent.getStringExtra("photoPrefix");
        finish();
    }
}
