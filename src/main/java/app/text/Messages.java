/*
 * Text lookup shared by the whole process: a resource provider is registered, the GUI locale is
 * set on its own, and get uses both at call time. Until a provider is registered every key comes
 * back unchanged.
 */
package app.text;

import app.resources.ResourceProvider;

import java.util.Locale;

/**
 * The texts of the pages, by key, in the language of the GUI: they come from the language bundle
 * of the content (LanguageBundle_&lt;LANG&gt;.properties) through the registered resource provider.
 * A key with no text is shown as it is.
 */
public class Messages {

    private static volatile ResourceProvider provider;

    /**
     * The JVM's default locale until setLocale is called.
     */
    private static volatile Locale locale = Locale.getDefault();

    public static void register(ResourceProvider resources) {
        provider = resources;
    }

    /**
     * Sets the language of the GUI, which the player chooses.
     */
    public static void setLocale(Locale guiLocale) {
        locale = guiLocale;
    }

    public static String get(String key) {
        // The volatile field is read once, so the null check and the call use the same provider
        // even if register runs at the same time.
        ResourceProvider resources = provider;
        return resources == null ? key : resources.localize(key, locale);
    }

    public static Locale currentLocale() {
        return locale;
    }

    /**
     * The language of the GUI as the bundles name it: "FR", "EN" ...
     */
    public static String getLanguageCode() {
        // Locale.US keeps upper-casing independent of the default locale; under Turkish rules "it"
        // would not become "IT".
        return locale.getLanguage().toUpperCase(Locale.US);
    }
}
