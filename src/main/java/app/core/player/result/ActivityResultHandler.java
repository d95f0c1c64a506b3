package app.core.player.result;

import android.content.Intent;

/**
 * Takes the result of an activity the player started, under the request code it was registered for.
 */
public interface ActivityResultHandler {

    /**
     * @param errorMessage what to show when the result cannot be used
     */
    void handleResult(Intent intent, String errorMessage);
}
