/*
 * Exposes the shared immersive panorama activity under this app's package, unchanged.
 */
package com.briravio.villagegauloisDLFR;

import com.briravio.android.immersivepano.immersivePano;

public class PanoImmersif extends immersivePano {
}
