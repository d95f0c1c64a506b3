/*
 * Holds the base address of the player's URLs; PARAM_NAME is a complete name=value pair that
 * MapStates and UrlHelper place unquoted into their regexes.
 */
package app.core.platform.url;

/**
 * The base of the player's URLs. PARAM_NAME marks a URL reached by going back.
 */
public class UrlInfo {

    public static final String PARAM_NAME = "gb=1";

    private final String base;

    public UrlInfo(String base) {
        this.base = base;
    }

    public String getBase() {
        return base;
    }
}
