/*
 * Holds the language code a tour search runs in, as given, e.g. 'FR'.
 */
package app.core.tour.engine;

/**
 * The language a tour search is made in: an upper-case ISO 639-1 code, such as "FR".
 */
public class TourLanguage {

    private final String code;

    public TourLanguage(String code) {
        this.code = code;
    }
}
