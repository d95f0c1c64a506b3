package com.briravio.android.silhouettepicture;

import android.os.Bundle;

import stub.device.DeviceActivity;

/**
 * Stand-in for the silhouette photo library's activity (see DeviceActivity).
 */
public class SilhouettePicture extends DeviceActivity {

    public String silhouetteParameters, photoPrefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        silhouetteParameters = getIntent().getStringExtra("SilhouettePictureParameters.json");
        photoPrefix = getIntent().getStringExtra("photoPrefix");
        super.onCreate(savedInstanceState);
    }
}
