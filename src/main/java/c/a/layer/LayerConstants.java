/*
 * Holds the default layer name, taken from Defaults when the interface initializes.
 */
package c.a.layer;

import c.a.o.l.Defaults;

public interface LayerConstants {
	
	
	public static final String DEFAULT_LAYER_NAME = Defaults.stringValue();
	
}
