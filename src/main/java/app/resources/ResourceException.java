package app.resources;

import java.io.PrintStream;

/**
 * Exceptions thrown by a ResourceProvider.
 * Normally this is thrown when something cannot be created by a specific ResourceProvider instances.
 */
public class ResourceException extends Exception {

    public int errorCode = 0;
    /**
     * Separate from Throwable's own cause; printStackTrace prints it after this trace.
     */
    public Throwable cause = null;

    /**
     * Constructor.
     */
    public ResourceException(int errorCode) {
        this.errorCode = errorCode;
    }

    public ResourceException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public void printStackTrace() {
        printStackTrace(System.err);
    }

    public void printStackTrace(PrintStream s) {
        // Locking the stream keeps this trace and its cause together when other threads print to
        // the same stream.
        synchronized (s) {
            s.println(this);
            super.printStackTrace(s);
            if (cause != null) {
                s.println("Caused by");
                cause.printStackTrace(s);
            }
        }
    }
}
