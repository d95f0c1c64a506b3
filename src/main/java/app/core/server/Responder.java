/*
 * Writes each kind of handler answer to the response. Every method goes through write, which sets
 * the content type and then writes the body text. send takes the page's markup from the
 * component's name, writeImage sends SVG, the text methods send plain text, and writeError sets
 * the error flag before writing.
 */
package app.core.server;

import app.core.platform.resources.map.MapImage;
import app.core.platform.resources.text.TextContent;
import app.resources.Component;
import app.resources.NamedItem;

import web.server.http.Response;

/**
 * Writes the answers of the handlers: a page is the name of its NamedItem, as HTML; text is plain
 * text; an error is marked as one, with its message, and goes to the player as a message.
 */
public class Responder {

    public void send(Response resp, Component component) {
        // A null component sends an empty HTML body; any other component must be a NamedItem, or
        // the cast throws ClassCastException.
        write(resp, "text/html", component == null ? "" : ((NamedItem) component).getName());
    }

    public void writeText(Response resp, String text) {
        write(resp, "text/plain", text);
    }

    /**
     * A message for the player, as plain text.
     */
    public void writeMessage(Response resp, String message) {
        write(resp, "text/plain", message);
    }

    /**
     * A drawing of the map, as SVG.
     */
    public void writeImage(Response resp, MapImage image) {
        write(resp, "image/svg+xml", image.getSvg());
    }

    public void writeContent(Response resp, TextContent content) {
        write(resp, "text/plain", content.getText());
    }

    public void writeError(Response resp, String message) {
        resp.setError(true);
        // A null message is replaced by the word error.
        write(resp, "text/plain", message == null ? "error" : message);
    }

    private void write(Response resp, String contentType, String body) {
        resp.setContentType(contentType);
        resp.getWriter().write(body);
    }
}
