/*
 * Supplies the player's controller and a sound player for the pages. The controller hands out a
 * single Player whose mode is an int held in memory, starting at 0. The sound player keeps at most
 * one MediaPlayer: a script loads a sound with playNcSoundWithoutMC, starts it with play and may
 * pause it later, and each new load releases the previous sound first. Every sound method is
 * synchronized on the sound player, because the script bridge may call it from a thread other than
 * the UI thread.
 */
package com.briravio.android;

import android.media.MediaPlayer;
import android.net.Uri;

import app.core.ServiceKeys;
import app.core.Session;

/**
 * The player on Android 4.2 and later: scripts reach only the methods marked for them. Its
 * mode is what the map handlers switch (APlayer.Controller).
 */
public abstract class APlayerSDK17 extends APlayer implements APlayer.Controller {

    /**
     * One instance for the whole controller, so every caller of getPlayer reads and changes the
     * same mode.
     */
    private final Player player = new Player() {
        private int mode;

        @Override
        public int getMode() {
            return mode;
        }

        @Override
        public void setMode(int mode) {
            this.mode = mode;
        }
    };

    @Override
    public Player getPlayer() {
        return player;
    }

    /**
     * Plays the pages' sounds through a MediaPlayer, one at a time, from the content provider.
     */
    public static class MediaSoundPlayer implements APlayer.JsSoundPlayer {

        private final boolean looping;
        /**
         * Null when nothing is loaded or the last load failed; every method checks for null before
         * use.
         */
        private MediaPlayer player;
        /**
         * The url of the loaded sound, which lets a pause name the sound it means.
         */
        private String source;

        public MediaSoundPlayer(boolean looping) {
            this.looping = looping;
        }

        @Override
        @android.webkit.JavascriptInterface
        public synchronized void playNcSoundWithoutMC(String url, boolean loop) {
            // Releasing first keeps one sound at a time and frees the native player of the
            // previous sound.
            release();
            try {
                player = new MediaPlayer();
                player.setDataSource(((Session) engine.getRegistry().get(ServiceKeys.SESSION)).getContext(),
                        Uri.parse(contentUrl(url)));
                // Either flag makes the sound loop: a player built with looping = true loops every
                // sound, whatever the script asks.
                player.setLooping(looping || loop);
                // prepare is synchronous, so the script call returns only once the sound is ready;
                // playback waits for play.
                player.prepare();
                source = url;
            } catch (java.io.IOException | RuntimeException e) {
                // A failed load leaves no player, so play, pause and isPlaying then do nothing or
                // report false.
                release();
            }
        }

        @Override
        @android.webkit.JavascriptInterface
        public synchronized void play() {
            // Starting only when not playing keeps a repeated play from restarting the sound.
            if (player != null && !player.isPlaying()) {
                player.start();
            }
        }

        @Override
        @android.webkit.JavascriptInterface
        public synchronized void pauseNcSoundWithoutMC(String url) {
            // A null url pauses whatever is playing; a url pauses only if it equals the loaded
            // one, so a stale pause for an older sound is ignored.
            if (player != null && player.isPlaying() && (url == null || url.equals(source))) {
                player.pause();
            }
        }

        @Override
        @android.webkit.JavascriptInterface
        public synchronized boolean isPlaying() {
            return player != null && player.isPlaying();
        }

        private void release() {
            if (player != null) {
                player.release();
                player = null;
                source = null;
            }
        }
    }
}
