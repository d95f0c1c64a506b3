/*
 * Unchecked exception for an engine that failed to start, keeping the cause.
 */
package core.platform.server;

/**
 * The engine could not start.
 */
public class ServiceException extends RuntimeException {

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
