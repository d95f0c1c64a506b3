/*
 * Signals a request that failed, with a numeric code; the message is always request error followed
 * by the code, as in request error 5.
 */
package app.core.request;

/**
 * A request could not be answered. The code tells why: 0 a resource, 2 an unknown item, 5 an item
 * without layer, 10 a resource of a link.
 */
public class RequestException extends Exception {

    public final int code;

    public RequestException(int code) {
        this(code, null);
    }

    public RequestException(int code, Throwable cause) {
        super("request error " + code, cause);
        this.code = code;
    }
}
