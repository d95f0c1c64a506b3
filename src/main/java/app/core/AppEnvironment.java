/*
 * Answers the player's path questions from one storage path given at construction. The storage
 * root, data directory and index path are all that same string, and the application and
 * environment names are its last path element.
 */
package app.core;

/**
 * Where the player's files are: the storage root and the directory of the downloaded content.
 */
public class AppEnvironment {

    /**
     * Set once in the constructor, so every getter gives the same answer for the object's whole
     * lifetime.
     */
    private final String storagePath;

    public AppEnvironment(String storagePath) {
        this.storagePath = storagePath;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public String getDataDirectory() {
        return storagePath;
    }

    /**
     * Where the POI search keeps its index: the data directory, the content being read in full.
     */
    public String getIndexPath() {
        return storagePath;
    }

    /**
     * The name of the application's files: the name of the data directory.
     */
    public String getAppName() {
        // File.getName gives the last name in the path, e.g. "/sdcard/tour" gives "tour".
        return new java.io.File(storagePath).getName();
    }

    /**
     * The environment the player runs in: its application's name.
     */
    public String getEnvironmentName() {
        return getAppName();
    }
}
