/*
 * Immutable holder of a source's language code, carried along with an ItemSource unchanged.
 */
package c.a.o.i.b;

/**
 * The language of a POI source, as an upper-case ISO 639-1 code ("FR").
 */
public class LanguageParam {

    public final String language;

    public LanguageParam(String language) {
        this.language = language;
    }
}
