package app.resources.engine.io.xml;

/**
 * Reading of the XML configuration files.
 */
public class ConfigParser {

    /**
     * A configuration file does not follow its format.
     */
    public static class ParseException extends Exception {

        public ParseException(e.a.a.f_2 cause) {
            super(cause.getMessage(), cause);
        }
    }
}
