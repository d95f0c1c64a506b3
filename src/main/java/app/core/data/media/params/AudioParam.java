/*
 * Groups the plain, mutable fields that AudioParser fills from a media parameter string.
 */
package app.core.data.media.params;

/**
 * The parameters of an audio media.
 */
public class AudioParam {

    /**
     * Whether it plays by itself, after which delay, under which label.
     */
    public static class AudioRecord {
        public boolean autoPlay;
        public int delay;
        public String label;
    }
}
