/*
 * Wraps a text buffer as a plain-text response body; getText converts the same buffer on every
 * call, so appends made later are included.
 */
package app.core.platform.resources.text;

/**
 * A plain-text answer.
 */
public class TextContent {

    private final StringBuffer text;

    public TextContent(StringBuffer text) {
        this.text = text;
    }

    public String getText() {
        return text.toString();
    }
}
