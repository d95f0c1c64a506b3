package app.resources;

import app.model.movie.DiaporamaArchive;
import app.core.server.url.UrlBuilder;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Provides access to resources (text, images, items ...).
 * <p/>
 * A ResourceProvider is responsible for holding the collection of resources
 * that are used by the client.
 * </p>
 */
public interface ResourceProvider {


    /**
     * Name identifying this provider. Lookups in the implementations shown return null for a
     * missing key rather than throwing, and resolveKey treats empty values as unresolved, trying
     * name keys, then id keys, then type, then default, then the base key.
     */
    public String getName();

    /**
     * Finds and returns a copy of the movie archive registered under the given name.
     *
     * @param name The movie name
     * @return The matching movie archive, or null
     */
    public DiaporamaArchive findMovie(String name);

    /**
     * Returns the configuration
     *
     * @return UrlBuilder
     */
    public UrlBuilder getConfiguration();

    // ---------- methods to access/manipulate Resources ----------

    /**
     * Returns String object related to given name
     *
     * @param key key for String in resource provider
     * @return String resource identified by given name
     */
    public String getString(String key);

    /**
     * Returns ItemFactory associated to the given key
     *
     * @param key key for ItemFactory in resource provider
     * @return ItemFactory resource identified by given key
     */
    public ItemFactory getItem(int key);


    /**
     * Default musical sound to use in push messages, if not provided
     *
     * @return the resource key
     */
    public String getDefaultSound();

    /**
     * Loads a resource collection from a file.
     *
     * @param stream          InputStream on properties file.
     * @param fallbackInput   InputStream on fallback properties file.
     * @param configuration   UrlBuilder
     * @param itemDescriptors List of ItemDescriptor that wrap all items.
     * @param basePath        the path to the conf directory.
     */
    public void load(InputStream stream, InputStream fallbackInput,
                     UrlBuilder configuration, List itemDescriptors, String basePath);

    /**
     * Resolve a resource string value based on a parameter index.
     * <p/>
     * <p>Look for a resource identified by passing a *.<em>name</em>* or *.<em>id</em>*, and
     * *.<em>category</em>* keys. The last one is optional, if not resolved,
     * the function will try to resolve with default if provided, or try to
     * resolve the base element if provided.</p>
     *
     * @param base Base name for config key, generally item name
     * @param name generally the name of the embedded item (sound, image, etc).
     * @param id   id of the item, if looking for embedded icon
     * @param type type of the item, if looking for embedded icon
     * @return the resolved value, or null if not successful
     */
    public String resolveKey(String base, String name, int id, int type);

    /**
     *
     * @param key The resource key
     * @return The resource as a boolean
     */
    public boolean getBoolean(String key);

    /**
     * Localizes the given text using the text translations defined the the resource file(s).
     *
     * @param text the text to localize
     * @param locale the locale to localize to
     * @return the localized version of the given text on the given locale, the unlocalized version
     *         if no localized version exists for the given text
     */
    public String localize(String text, Locale locale);

    /**
     * The text of the named file of the content (a configuration).
     *
     * @param fileName the name of the file
     * @return its text, or null if it cannot be read
     */
    public String getResource(String fileName);

}
