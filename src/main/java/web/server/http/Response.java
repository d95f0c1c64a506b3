/*
 * Collects the body in memory through a PrintWriter over a StringWriter. The engine fills in the
 * content type when none was set, and reads the body and the error flag to decide whether a page
 * was shown.
 */
package web.server.http;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The answer to a request: a body, its content type (null until a writer or the engine sets it)
 * and whether it is an error.
 */
public class Response {

    private final StringWriter body = new StringWriter();
    private final PrintWriter writer = new PrintWriter(body);
    private String contentType;
    private boolean error;

    public PrintWriter getWriter() {
        return writer;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getBody() {
        // Flushes first, so everything written through getWriter is included.
        writer.flush();
        return body.toString();
    }
}
