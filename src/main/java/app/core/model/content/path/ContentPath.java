/*
 * Immutable holder of the content root path, stored exactly as given.
 */
package app.core.model.content.path;

/**
 * The root of the content package the player shows.
 */
public class ContentPath {

    private final String path;

    public ContentPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
