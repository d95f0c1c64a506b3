package c.a.text;

import c.a.o.l.Defaults;

public interface TextConstants
{
	/**
	 * The label value comes from Defaults when the class initializes.
	 */
	public static final String DEFAULT_LABEL = Defaults.stringValue();
}
