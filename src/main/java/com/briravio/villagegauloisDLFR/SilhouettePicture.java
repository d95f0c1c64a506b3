/*
 * Exposes the shared silhouette picture activity under this app's package, unchanged.
 */
package com.briravio.villagegauloisDLFR;

public class SilhouettePicture extends com.briravio.android.silhouettepicture.SilhouettePicture {
}
