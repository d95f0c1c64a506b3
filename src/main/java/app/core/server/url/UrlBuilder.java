/*
 * Turns page paths into URLs under a fixed base and opens the files behind them. build keeps full
 * URLs, drops one leading slash and joins the rest to the base; when a directory is given it can
 * first check that the file exists there. openResource reads from that same directory, so both
 * methods resolve a path to the same file.
 */
package app.core.server.url;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the paths that pages name into the URLs the player's WebView loads. The player makes two:
 * <ul>
 * <li>the resource provider's configuration, for the app's own files (its look and feel: /css/..,
 * /js/.., /images/.., the default push sound), based at {@link #ASSETS}, the APK's assets;</li>
 * <li>the session's (ServiceKeys.URL_BUILDER_KEY), for the files of the content package (slideshow
 * images, sounds, videos, all in its folder NC/), based at the app's content provider's NC/
 * (PoiUrlProvider.baseUrl + "/NC"), which serves that folder.</li>
 * </ul>
 * A path is relative to the base, with or without a leading "/"; a URL ("scheme://...") is kept.
 */
public class UrlBuilder {

    /**
     * Base for the app's own files; these are not a directory, so a builder on this base gets a
     * null dir.
     */
    public static final String ASSETS = "file:///android_asset";

    private final String base;
    private final File dir;

    /**
     * @param dir the directory that the base serves, where files are checked and opened; null when
     *            it is not a directory (the assets)
     */
    public UrlBuilder(String base, File dir) {
        this.base = base;
        this.dir = dir;
    }

    /**
     * The URL of the path; with check set, null for a file that the directory lacks. Null for no
     * path.
     */
    public String build(String path, boolean check) {
        if (path == null || path.length() == 0) {
            return null;
        }
        // Anything containing a scheme separator is taken as a URL and returned unchanged, even
        // with check set.
        if (path.indexOf("://") != -1) {
            return path;
        }
        String file = path.startsWith("/") ? path.substring(1) : path;
        // Without a directory nothing can be checked, so the URL is built anyway.
        if (check && dir != null && !new File(dir, file).isFile()) {
            return null;
        }
        return base + "/" + file;
    }

    public InputStream openResource(String path) throws IOException {
        // A builder without a directory has no files to open, so every path fails here.
        if (dir == null) {
            throw new FileNotFoundException(path);
        }
        return new FileInputStream(new File(dir, path.startsWith("/") ? path.substring(1) : path));
    }
}
