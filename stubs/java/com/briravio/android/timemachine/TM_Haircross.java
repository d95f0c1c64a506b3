package com.briravio.android.timemachine;

import stub.device.DeviceActivity;

/**
 * Stand-in for the time machine library's activity, an old map over the live view (see
 * DeviceActivity).
 */
public class TM_Haircross extends DeviceActivity {
}
