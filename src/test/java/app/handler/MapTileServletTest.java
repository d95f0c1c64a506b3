package app.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.map.alert.ExtendedMapFactory;

import core.platform.server.engine.impl.EngineImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import web.server.http.Response;

@RunWith(RobolectricTestRunner.class)
public class MapTileServletTest {

    /**
     * The sample map is centred on (261760, 6249600) at 4 metres a pixel in a 320x480 view:
     * the well (261400, 6249700) lies at (70, 215).
     */
    @Test
    public void drawsTheMapOfTheContentAsSvgInViewPixels() {
        EngineImpl engine = Engines.start(new Object[][] { { "cm.svg", ExtendedMapFactory.class } },
                new SessionSetupListener());

        Response map = engine.dispatch("cm.svg");

        assertEquals("image/svg+xml", map.getContentType());
        String svg = map.getBody();
        assertTrue(svg, svg.startsWith("<svg ") && svg.endsWith("</svg>"));
        assertTrue(svg, svg.contains("<text x='70' y='235' text-anchor='middle' font-size='10'>Le puits</text>"));
        assertTrue(engine.dispatch("cm.svg?MVD_ID=unknown").isError());
    }
}
