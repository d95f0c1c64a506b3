package app.core.server.url;

import app.web.page.PoiUrlProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the paths that pages name into the URLs the player's WebView loads, and opens the files of
 * the content package.
 * <ul>
 * <li>A path that starts with "/" (/js/.., /css/.., /images/..) is a static asset of the app: the
 * WebView loads it from the APK's assets, at {@link #ASSET_BASE} + path.</li>
 * <li>Any other path is a file of the content package, relative to its directory: the app's content
 * provider serves it at {@link PoiUrlProvider#baseUrl} + "/" + path.</li>
 * <li>A path that already is a URL ("scheme://...") is kept.</li>
 * </ul>
 */
public class UrlBuilder {

    public static final String ASSET_BASE = "file:///android_asset";

    private final File root;

    /**
     * @param root the directory of the content package, which the content provider serves
     */
    public UrlBuilder(File root) {
        this.root = root;
    }

    /**
     * The URL of the path; with check set, null for a content file that the package lacks (and
     * for no path at all).
     */
    public String build(String path, boolean check) {
        if (path == null || path.length() == 0) {
            return null;
        }
        if (path.indexOf("://") != -1) {
            return path;
        }
        if (path.startsWith("/")) {
            return ASSET_BASE + path;
        }
        if (check && !new File(root, path).isFile()) {
            return null;
        }
        return PoiUrlProvider.baseUrl + "/" + path;
    }

    /**
     * Opens a file of the content package; the path is relative to its directory, with or without
     * a leading "/".
     */
    public InputStream openResource(String path) throws IOException {
        return new FileInputStream(new File(root, path.startsWith("/") ? path.substring(1) : path));
    }
}
