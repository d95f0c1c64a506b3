package com.briravio.android;

import android.app.Activity;

import app.core.util.KeyGenerator;

/**
 * The player activity: a WebView whose pages the request engine answers.
 */
public abstract class APlayer extends Activity {

    /**
     * Session key of the PageChangerHolder through which handlers send the WebView to a page.
     */
    public static final String PAGE_CHANGER = KeyGenerator.newKey();

    /**
     * Sends the player's WebView to another page.
     */
    public interface JSPageChanger {
        void go(String url);

        void goBack();

        void goDelayed(String url, int delay);
    }

    public interface PageChangerHolder {
        JSPageChanger getChanger();
    }

    /**
     * The player's display, whose mode the map handlers switch (1: the map).
     */
    public interface Controller {
        Display getDisplay();

        interface Display {
            int getMode();

            void setMode(int mode);
        }
    }
}
