/*
 * Runs the whole app under Robolectric from start to end. A ContentServer serves stubs/content,
 * and its base URL is stored in the launcher's preferences. The Main activity is then driven until
 * it finishes, and the Player is built from the intent Main started. Each requested URL goes
 * straight to the WebView's client under Dispatcher.BASE_URL, the answer body is written to a
 * numbered file, and the base URL the WebView last loaded is printed. The server is stopped in
 * finally, whichever step throws.
 */
package com.briravio.villagegauloisDLFR;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.briravio.android.APlayerLauncherSDK26;

import core.platform.server.Dispatcher;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ContentServer;

/**
 * Starts the program (README): the content server on 127.0.0.1, the launcher Main, which downloads
 * the content and starts the Player; then asks the player for each URL of the property "urls" as
 * its WebView does, writes each answer into the folder of the property "out" and prints what the
 * WebView was given.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramRun {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentServer server = new ContentServer(new File("stubs/content"), app.getString(R.string.targetApp), 0);
        // commit() writes at once, so the launcher built next reads this base URL and not a
        // default one.
        app.getSharedPreferences(APlayerLauncherSDK26.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(APlayerLauncherSDK26.SETTING_BASE_URL, server.getBaseUrl()).commit();
        try {
            Main launcher = Robolectric.buildActivity(Main.class).setup().get();
            // Each pass runs what is queued on the main looper, then sleeps 10 ms so work on other
            // threads can post to it; there is no timeout, so a Main that never finishes keeps
            // this loop running.
            while (!launcher.isFinishing()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The Player is built from the very intent Main started, extras included, so it gets
            // the launch data Main handed on.
            Intent started = shadowOf(launcher).getNextStartedActivity();
            Player player = Robolectric.buildActivity(Player.class, started).setup().get();
            System.out.println("The WebView was given " + shadowOf(player.webView).getLastLoadDataWithBaseURL().baseUrl);

            File out = new File(System.getProperty("out", "target/pages"));
            out.mkdirs();
            int n = 0;
            // Defaults to the single URL getWelcomePage; several URLs are separated by whitespace,
            // e.g. -Durls="getWelcomePage go?url=x" asks for two.
            for (String url : System.getProperty("urls", "getWelcomePage").trim().split("\\s+")) {
                // The client is called directly, as the WebView would call it for a page under
                // Dispatcher.BASE_URL, so the answer is read without the WebView loading it.
                WebResourceResponse answer = shadowOf(player.webView).getWebViewClient()
                        .shouldInterceptRequest(player.webView, request(Dispatcher.BASE_URL + "/" + url));
                String type = answer.getMimeType();
                // Every character other than a letter, digit, dot or hyphen becomes an underscore,
                // and the MIME type picks the extension: as the third URL, "go?url=a&id=7"
                // answered as text/html is saved as "3-go_url_a_id_7.html"; svg+xml gives .svg,
                // anything else .txt.
                File file = new File(out, (++n) + "-" + url.replaceAll("[^A-Za-z0-9.-]", "_")
                        + (type.endsWith("html") ? ".html" : type.endsWith("svg+xml") ? ".svg" : ".txt"));
                Files.write(file.toPath(), answer.getData().readAllBytes());
                // Runs anything the request posted to the main looper, such as a page change, so
                // the printed base URL reflects it.
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println(url + " -> " + type + " " + file + "; the WebView shows "
                        + shadowOf(player.webView).getLastLoadDataWithBaseURL().baseUrl);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * A minimal main-frame GET with no headers, which is all the client needs to read the URL.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        };
    }
}
