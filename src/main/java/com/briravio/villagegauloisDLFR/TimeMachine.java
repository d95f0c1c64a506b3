/*
 * Exposes the shared crosshair time machine activity under this app's package, unchanged.
 */
package com.briravio.villagegauloisDLFR;

import com.briravio.android.timemachine.TM_Haircross;

public class TimeMachine extends TM_Haircross {
}
