/*
 * Parses an optional source followed by ampersand-separated name=value pairs, and keeps only the
 * autoPlay, delay and label values.
 */
package app.core.data.media.params;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A media parameter in URL form: "source?autoPlay=1&amp;delay=5&amp;label=..." (values
 * URL-encoded); autoPlay is "1" or "true", delay in seconds, or milliseconds from 1000.
 */
public class UrlParam {

    private String source;
    private boolean autoPlay;
    private int delay;
    private String label;

    public UrlParam() {
    }

    /**
     * Only source is always reassigned; the other fields are not reset, so a second parse that
     * lacks a name keeps the earlier value for it.
     */
    public void parse(String param) {
        int query = param.indexOf('?');
        // Only a '?' after at least one character yields a source. With no '?', query+1 is 0, so
        // the whole string is read as pairs.
        source = query > 0 ? param.substring(0, query) : null;
        for (String pair : param.substring(query + 1).split("&")) {
            int eq = pair.indexOf('=');
            String name = eq == -1 ? pair : pair.substring(0, eq);
            // Names are taken as written and values are URL-decoded. A pair without '=' has the
            // value "", an unknown name is ignored, and a later pair with the same name overrides
            // an earlier one.
            String value = eq == -1 ? "" : decode(pair.substring(eq + 1));
            if (name.equals("autoPlay")) {
                // For example, "TRUE" counts as true, while "yes" or "2" do not.
                autoPlay = value.equals("1") || value.equalsIgnoreCase("true");
            } else if (name.equals("delay")) {
                try {
                    // The number is stored as written, e.g. "delay= 5" gives 5; non-numeric or
                    // empty text gives 0.
                    delay = Integer.parseInt(value.trim());
                } catch (NumberFormatException e) {
                    delay = 0;
                }
            } else if (name.equals("label")) {
                label = value;
            }
        }
    }

    private static String decode(String value) {
        try {
            // '+' becomes a space and %XX sequences are decoded as UTF-8, e.g. "Salle%201" gives
            // "Salle 1". A malformed escape makes URLDecoder throw, and the raw value is kept
            // instead.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * The part before "?"; null when there is none.
     */
    public String getSource() {
        return source;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public int getDelay() {
        return delay;
    }

    public String getLabel() {
        return label;
    }
}
