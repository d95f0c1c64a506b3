package com.briravio.android.orientationtable;

import stub.device.DeviceActivity;

/**
 * Stand-in for the orientation table library's activity, an AR panorama of what lies around (see
 * DeviceActivity).
 */
public class OrientationTable extends DeviceActivity {
}
