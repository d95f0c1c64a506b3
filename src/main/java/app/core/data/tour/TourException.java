/*
 * Checked failure of a content read, carrying a message and, when there is one, the underlying
 * cause.
 */
package app.core.data.tour;

/**
 * A tour or POI could not be read from the content.
 */
public class TourException extends Exception {

    public TourException(String message) {
        super(message);
    }

    public TourException(String message, Throwable cause) {
        super(message, cause);
    }
}
