/*
 * One static slot guarded by the class lock: track overwrites it, so only the latest sound is
 * kept, and take clears it, so each sound is handed out at most once.
 */
package app.tracking;

/**
 * The sound of the last page that a push opened: the pages record it, and the player takes it to
 * play it once.
 */
public class Tracker {

    private static String pushSound;

    public static synchronized void track(String pushSoundUrl) {
        pushSound = pushSoundUrl;
    }

    /**
     * The recorded sound, forgotten once taken; null when there is none.
     */
    public static synchronized String take() {
        String url = pushSound;
        pushSound = null;
        return url;
    }
}
