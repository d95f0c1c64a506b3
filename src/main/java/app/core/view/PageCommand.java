/*
 * Groups the requests that move the player to another page; Params is the one shown, filled
 * through its public fields.
 */
package app.core.view;

import app.model.PageRequest;

/**
 * Commands that send the player to another page.
 */
public class PageCommand {

    /**
     * Where to go: the URL, whether it gets a fresh timestamp, and for a delayed change the delay
     * and the content shown meanwhile.
     */
    public static class Params implements PageRequest {
        public String url;
        public boolean addTimestamp;
        public int delay;
        public String content;

        /**
         * delay and content stay at 0 and null here; callers set them for a delayed change.
         */
        public Params(String url, boolean addTimestamp) {
            this.url = url;
            this.addTimestamp = addTimestamp;
        }
    }
}
