/*
 * Tests the LectureVideo activity. It plays the URI from its "video" extra in its videoView as
 * soon as it is created. It stops and finishes when its close button is pressed or when playback
 * completes.
 */
package com.briravio.villagegauloisDLFR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LectureVideoTest {

    /**
     * Each call starts a new activity on the given URI, put in the "video" extra.
     */
    private LectureVideo play(String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LectureVideo.class).putExtra("video", uri);
        return Robolectric.buildActivity(LectureVideo.class, intent).setup().get();
    }

    @Test
    public void playsTheVideoExtraUntilTheCloseButtonIsPressed() {
        LectureVideo activity = play("content://media/film.mp4");
        assertEquals("content://media/film.mp4", shadowOf(activity.videoView).getVideoURIString());
        assertTrue(activity.videoView.isPlaying());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.video_close_button).performClick();

        assertFalse(activity.videoView.isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesAtTheEndOfPlayback() {
        LectureVideo activity = play("content://media/film.mp4");
        // Calls the completion listener with a null player, so the listener must not use its
        // argument.
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }
}
