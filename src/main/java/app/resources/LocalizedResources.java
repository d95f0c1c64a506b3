package app.resources;

import app.core.server.url.UrlBuilder;
import app.config.mapping.PropertyMapper;
import core.util.IoUtils;
import cache.IntCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Localized resource provider class.
 * <p>
 * This class creates a resource provider supporting resource
 * internationalization.
 * </p>
 * <p>
 * Basically is provides to its subclass a way
 * of storing string resources in .properties files and localize them, according to the
 * preferred language preferences. Pretty much as ListResourceBundle does.
 * </p>
 */
public abstract class LocalizedResources implements ResourceProvider {

    /**
     * Primary strings; fallbackProperties is read only for keys missing here.
     */
    public Properties properties;

    public Properties fallbackProperties;

    public UrlBuilder configuration;

    public PropertyMapper mapper;

    public int[] itemIds;

    public String basePath;

    /**
     * Map of Locales and LanguageBundles, so we do not need to instanciate a new
     * bundle each time a textual resource is needed
     */
    public Map bundles;

    /**
     * items
     */
    public List items;

    /**
     * Item factories keyed by item id, filled by readResources.
     */
    public IntCache cache = new IntCache();

    public String defaultSound = null;

    /**
     * Returns the configuration
     *
     * @return UrlBuilder
     */
    public UrlBuilder getConfiguration() {
        return configuration;
    }

    /**
     * An empty value in the primary set is returned as is and does not fall through to the
     * fallback; null when neither set has the key.
     */
    public String getString(String key) {
        String value = null;
        if (properties != null) {
            value = properties.getProperty(key);
        }
        if (value != null) {
            return value;
        } else if (fallbackProperties != null) {
            return fallbackProperties.getProperty(key);
        }
        return value;
    }

    public ItemFactory getItem(int key) {
        return (ItemFactory) cache.get(key);
    }

    public String getDefaultSound() {
        return this.defaultSound;
    }

    /**
     * Resolve a resource string value based on a parameter index.
     *
     * @param base Base name for config key, generally item name
     * @param name generally the name of the embedded item (sound, image, etc).
     * @param id   id of the item, if looking for embedded icon
     * @param type type of the item, if looking for embedded icon
     * @return the resolved value, or null if not successful.
     */
    public String resolveKey(String base, String name, int id, int type) {
        // Lookup order for base "poi", name "icon": poi.i.icon, poi.icon, then poi.c.id, poi.id,
        // poi.t.type, poi.default, and last "poi" itself. Empty values count as unresolved, and -1
        // skips the id or type steps.
        String res = null;
        if (base == null || base.length() == 0) {
            return null;
        }
        // Kept unchanged so the last lookup uses the base exactly as given.
        String baseKey = base;
        if (!base.endsWith(".")) {
            base = base + ".";
        }
        if (name != null) {
            res = this.getString(base + "i." + name);
            if (res != null && res.length() != 0) {
                return res;
            }
            res = this.getString(base + name);
            if (res != null && res.length() != 0) {
                return res;
            }
        }
        if (id != -1) {
            res = this.getString(base + "c." + id);
            if (res != null && res.length() != 0) {
                return res;
            }
            res = this.getString(base + id);
            if (res != null && res.length() != 0) {
                return res;
            }
        }
        if (type != -1) {
            res = this.getString(base + "t." + type);
            if (res != null && res.length() != 0) {
                return res;
            }
        }
        // then try default
        res = this.getString(base + "default");
        if (res != null && res.length() != 0) {
            return res;
        }
        return this.getString(baseKey);
    }

    /**
     * Only "true", ignoring case, gives true; a missing key gives false.
     */
    public boolean getBoolean(String key) {
        String val = this.getString(key);
        if (val == null) {
            return false;
        }
        return val.equalsIgnoreCase("true");
    }

    /**
     * Needs readResources to have run, since it creates the bundles map; a bundle is built once per locale
     * and reused.
     */
    public String localize(String text, Locale locale) {
        if (locale == null) {
            return text;
        }

        LanguageBundle bundle = (LanguageBundle) bundles.get(locale);
        if (bundle == null) {
            bundle = this.createBundle(locale);
            bundles.put(locale, bundle);
        }

        String localizedText = bundle.getText(text);

        if (localizedText != null) {
            return localizedText;
        }

        // Text with no translation is returned unchanged.
        return text;
    }

    /**
     * Reads the file from the package root (basePath).
     */
    public String getResource(String fileName) {
        try {
            return new String(Files.readAllBytes(new File(basePath, fileName).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public LanguageBundle createBundle(Locale locale) {
        return new LanguageBundle(locale, this.basePath, this.configuration);
    }
// ---------------------------- inner classes ---------------------------------

    /**
     * The bundle itself. Store text in a Properties object, indexed by keys.
     */
    public static class LanguageBundle {
        public Properties properties = null;

        /**
         * Constructor.
         *
         * @param locale The Locale to localize
         * @param basePath Path of the conf directory
         * @param config UrlBuilder used to open the bundle as a resource
         */
        public LanguageBundle(Locale locale, String basePath, UrlBuilder config) {
            InputStream stream = null;
            properties = new Properties();
            // Locale.US keeps the upper-casing independent of the default locale; only the
            // language code is used, e.g. a French locale gives "LanguageBundle_FR.properties".
            String languageCode = locale.getLanguage().toUpperCase(Locale.US);
            String filename = "LanguageBundle_" + languageCode +".properties";
            try {
                if (basePath != null) {
                    // A file under basePath/conf/lang takes precedence over the resource opened
                    // through the configuration.
                    String path = basePath + "/conf/lang/" + filename;
                    File file = new File(path);
                    if (file.exists()) {
                        stream = new FileInputStream(path);
                    }
                }
                if (stream == null && config != null) {
                    stream = config.openResource("/" + filename);
                }
                if (stream != null) properties.load(stream);
            } catch (IOException e) {
                // A read error is only printed and leaves the bundle with no texts.
                e.printStackTrace();
            } finally {
                IoUtils.close(stream);
            }
        }

        /**
         * Returns the text contained in this bundle on the given key.
         */
        public String getText(String key) {
            if (this.properties == null) {
                throw new IllegalStateException("Language resource text not available for look and feel ");
            }
            try {
                return properties.getProperty(key);
            } catch (Exception e) {
                System.err.println(key);
                return null;
            }
        }
    }

    public abstract ItemDescriptor[] loadItems();

    /**
     * Load items.
     *
     * @param input         InputStream on properties file.
     * @param fallbackInput InputStream on fallback properties file.
     * @param config        UrlBuilder
     * @param items         List of items
     * @param basePath      Path of the conf directory
     */
    public void readResources(InputStream input, InputStream fallbackInput,
              UrlBuilder config, List items, String basePath) {
        // Properties are loaded before the mapper, the item load and the default sound, because
        // each of those reads them.
        this.configuration = config;
        this.basePath = basePath;
        bundles = new HashMap();

        this.items = items;

        this.properties = new Properties();
        try {
            // An unreadable stream leaves an empty Properties; both streams are closed whatever
            // happens.
            properties.load(input);
        } catch (IOException e) {
            // unreadable properties are ignored
        } finally {
            IoUtils.close(input);
        }

        fallbackProperties = new Properties();
        try {
            fallbackProperties.load(fallbackInput);
        } catch (IOException e) {
            // unreadable fallback properties are ignored
        } finally {
            IoUtils.close(fallbackInput);
        }

        // Without a configuration no mapping is applied; the primary set goes to the constructor
        // and the fallback set to apply.
        if (this.configuration != null) {
            mapper = new PropertyMapper(this.configuration,
                    this.properties);
            mapper.apply(this.configuration, this.fallbackProperties);
        }

        ItemDescriptor[] itemDescriptors = this.loadItems();
        if (itemDescriptors != null) {
            // Every descriptor's id is recorded, but only descriptors with a non-null item are
            // cached.
            itemIds = new int[itemDescriptors.length];
            for (int i = 0; i < itemIds.length; i++) {
                itemIds[i] = itemDescriptors[i].itemId;
                if (itemDescriptors[i].item != null) {
                    cache.put(itemIds[i], itemDescriptors[i].item);
                }
            }
        }

        this.defaultSound = this.getString("defaultSoundForPush");
        // A missing or empty setting falls back to "CuculusC.wav".
        if (this.defaultSound == null || this.defaultSound.length() == 0) {
            this.defaultSound = "CuculusC.wav";
        }
    }

    /**
     * Pairs an item id with the factory cached under it.
     */
    public static class ItemDescriptor {
        public int itemId;

        public ItemFactory item;

        public ItemDescriptor(int itemId, ItemFactory item) {
            this.itemId = itemId;
            this.item = item;
        }
    }
}
