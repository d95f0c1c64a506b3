/*
 * Tests AugmentedRealityGlView without its native GL view, using a fake text engine and a host
 * activity that records pages. setUp puts a session holding the host into a registry and gives
 * TextLoader a dispatcher that records each URL and answers with the current answer. It then
 * builds the view and waits for the overlay button. lookAt makes the renderer report a POI, after
 * which the view asks for tt.txt with the id and index and puts the answer's label on the button.
 * Clicking the button sends getInfoFoi for that id to Host.go.
 */
package com.briravio.android.gles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;

import app.core.ServiceKeys;
import app.core.Session;

import core.app.android.view.TextLoader;
import core.platform.player.MapModel;
import core.platform.server.Dispatcher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import web.server.http.Response;

@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityGlViewTest {

    /**
     * The player's part: it opens the pages the map leads to.
     */
    public static class Host extends Activity implements AGlesRenderer.Host {
        /**
         * The URLs passed to go, in call order.
         */
        final List<String> pages = new ArrayList<>();

        public void go(String url) {
            pages.add(url);
        }
    }

    /**
     * Every URL the view sent through TextLoader, in order. answer is read only when dispatch
     * runs, so setting it between two lookAt calls changes the reply to the next one.
     */
    private final List<String> asked = new ArrayList<>();
    private String answer;
    private Host host;
    private AugmentedRealityGlView view;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        web.server.Context registry = new web.server.Context("village");
        // The session carries the host activity along with an empty map of values.
        registry.put(ServiceKeys.SESSION, new Session("s", new HashMap<String, String>(), host));
        TextLoader.getInstance().setEngine(new Dispatcher() {
            public Response dispatch(String url) {
                asked.add(url);
                Response response = new Response();
                response.getWriter().print(answer);
                return response;
            }
        });
        view = new AugmentedRealityGlView(host, new MapModel("village", "Village", new HashMap<String, String>()), 1, 2, registry);
        // the overlay button comes 100 ms after the view
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void lookAt(String poi) {
        // The renderer's id is "arcctt:" followed by the POI id and an optional ":index". The part
        // before the colon becomes id= and the index becomes nb=, so "4-porte:2" gives
        // id=4-porte&nb=2. idle runs what the renderer posted to the main thread.
        view.renderer.notifyPOIClick("arcctt:" + poi, null, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPoiInViewShowsItsLabelAndATapOpensItsPage() {
        // The label is the text between the two ¤ marks, and the button shows it after a leading
        // space: " La porte". The trailing " 120 m" does not appear in it.
        answer = "4 ¤La porte¤ 120 m";

        lookAt("4-porte:2");
        view.overlayButton.performClick();

        assertEquals("[tt.txt?id=4-porte&nb=2]", asked.toString());
        assertEquals(" La porte", view.overlayButton.getText().toString());
        assertEquals(View.VISIBLE, view.overlayButton.getVisibility());
        assertEquals("[getInfoFoi?id=4-porte]", host.pages.toString());
    }

    @Test
    public void sensorReadingsBeforeTheNativeViewOnlyTurnTheMatrix() {
        view.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0, 9.8f, 0}).build());

        // A y reading of 9.8 comes out as 1 in gravity[1]. Only that entry is checked.
        assertEquals(1f, view.gravity[1], 0.001f);
    }

    @Test
    public void anAnswerWithoutAClosedLabelHidesTheButton() {
        // The first answer's label is closed, so hiding the button after the second answer is
        // checked on a view that had a label to show.
        answer = "4 ¤La porte¤";
        // A POI with no index is asked for with nb=0.
        lookAt("4-porte");
        answer = "7 ¤Le puits";

        lookAt("7-puits:x");

        // an index that is not a number counts as 0
        assertEquals("[tt.txt?id=4-porte&nb=0, tt.txt?id=7-puits&nb=0]", asked.toString());
        assertEquals(View.INVISIBLE, view.overlayButton.getVisibility());
    }
}
