package c.a.font;

import c.a.o.l.Defaults;

/**
 * The key value comes from Defaults when the class initializes.
 */
public interface FontConstants {
	
	/**
	 * Key used to register the font manager instance
	 */
	public static final String FONT_SERVICE_KEY = Defaults.stringValue();
}
