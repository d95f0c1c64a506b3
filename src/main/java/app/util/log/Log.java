/*
 * Singleton over android.util.Log with one fixed tag; each caller's level is folded to DEBUG or
 * INFO.
 */
package app.util.log;

/**
 * The app's trace, written to Android's log under the tag "app".
 */
public class Log {

    private static final String TAG = "app";
    private static final Log instance = new Log();

    public static Log getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        // Tells whether DEBUG is loggable for the tag; the log methods do not check it themselves.
        return android.util.Log.isLoggable(TAG, android.util.Log.DEBUG);
    }

    public void log(String message) {
        log(message, android.util.Log.DEBUG);
    }

    /**
     * Levels 0 to 2 are debug output, higher levels informational.
     */
    public void log(String message, int level) {
        // E.g. level 3 prints as INFO, while level 2, 0 or a negative level prints as DEBUG.
        android.util.Log.println(level > 2 ? android.util.Log.INFO : android.util.Log.DEBUG, TAG, message);
    }

    public void error(Throwable e) {
        // String.valueOf turns a null message into "null", so the message passed on is never null.
        android.util.Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
