package service.api.io;

/**
 * The channel to the page that a message came from.
 */
public interface ResponseWriter {
}
