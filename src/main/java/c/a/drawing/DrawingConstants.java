/*
 * String keys for drawing, each taken from Defaults when the interface initializes.
 */
package c.a.drawing;

import c.a.o.l.Defaults;

public interface DrawingConstants {
	public static final String PEN_DRAWER = Defaults.stringValue();
	public static final String DEFAULT_COLOR = Defaults.stringValue();
}
