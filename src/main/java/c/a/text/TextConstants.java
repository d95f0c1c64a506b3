package c.a.text;

import c.a.o.l.Defaults;

public interface TextConstants
{
	/**
	 * The key comes from Defaults when the class initializes.
	 */
	public static final String PLAYER = Defaults.stringValue();
}
