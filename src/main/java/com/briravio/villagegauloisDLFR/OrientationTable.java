/*
 * Exposes the shared orientation table activity under this app's package, unchanged.
 */
package com.briravio.villagegauloisDLFR;

public class OrientationTable extends com.briravio.android.orientationtable.OrientationTable{
}
