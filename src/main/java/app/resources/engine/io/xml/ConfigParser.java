/*
 * Holds the checked exception that wraps JiBX binding failures met while reading configuration
 * XML.
 */
package app.resources.engine.io.xml;

import org.jibx.runtime.JiBXException;

/**
 * Reading of the XML configuration files.
 */
public class ConfigParser {

    /**
     * A configuration file does not follow its format.
     */
    public static class ParseException extends Exception {

        public ParseException(JiBXException cause) {
            // The JiBX message is copied, so it shows without unwrapping the cause.
            super(cause.getMessage(), cause);
        }
    }
}
