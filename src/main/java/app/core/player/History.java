/*
 * Names the URLs of pages the player showed, one Entry per page with a final url field.
 */
package app.core.player;

/**
 * The player's past pages.
 */
public class History {

    /**
     * A page the player showed: its URL.
     */
    public static class Entry {

        public final String url;

        public Entry(String url) {
            this.url = url;
        }
    }
}
