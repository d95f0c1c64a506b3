/*
 * Holds the path of the player's data directory exactly as given, without checking it.
 */
package app.core.player;

/**
 * The directory of the player's data: the content package and the pictures taken.
 */
public class StorageDirectory {

    private final String path;

    public StorageDirectory(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
