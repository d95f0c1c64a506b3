package com.briravio.android.immersivepano;

import android.os.Bundle;

import stub.device.DeviceActivity;

/**
 * Stand-in for the immersive panorama library's activity (see DeviceActivity).
 */
public class immersivePano extends DeviceActivity {

    public String poiId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        poiId = getIntent().getStringExtra("poiId");
        super.onCreate(savedInstanceState);
    }
}
