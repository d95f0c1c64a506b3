/*
 * Holds the POI search radius, read from Defaults when the interface initializes.
 */
package c.a.poi;

import c.a.o.l.Defaults;

public interface PoiConstants
{
	public static final int POI_SEARCH_RADIUS = Defaults.intValue();
}
