/*
 * Renders a tour map end to end: getMapForThisTour prepares the map and frames the player's view,
 * then cm.svg serves it as SVG. Pixel positions follow from the sample map's centre at (160, 240)
 * and 4 metres a pixel: the well's x is 160 + (261400 − 261760) / 4 = 70 and its y is 240 −
 * (6249700 − 6249600) / 4 = 215. The default map, unknown map ids and unknown tours are covered
 * too.
 */
package app.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.map.alert.ExtendedMapFactory;
import app.map.alert.TourMapServlet;

import core.platform.server.engine.impl.EngineImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import web.server.http.Response;

@RunWith(RobolectricTestRunner.class)
public class MapTileServletTest {

    /**
     * The sample map is centred on (261760, 6249600) at 4 metres a pixel in a 320x480 view: the
     * well (261400, 6249700) lies at (70, 215), its 16 pixel icon from (62, 207).
     */
    @Test
    public void drawsTheTourMapWithItsPoisRouteAndLabels() {
        // Only the map and tour-map actions are registered.
        EngineImpl engine = Engines.start(new Object[][] { { "cm.svg", ExtendedMapFactory.class },
                { "getMapForThisTour", TourMapServlet.class } });
        assertTrue(engine.dispatch("getMapForThisTour?tourId=53-remparts").getBody().contains("pageCarte"));
        // the player's map framed on the tour's place
        assertEquals("[261600.0, 6249450.0, 261600.0, 6249450.0]", Engines.lines.get(Engines.lines.size() - 1));

        // The tour map's id is the tour id behind an MVD- prefix.
        Response map = engine.dispatch("cm.svg?MVD_ID=MVD-53-remparts");

        assertEquals("image/svg+xml", map.getContentType());
        String svg = map.getBody();
        assertTrue(svg, svg.startsWith("<svg ") && svg.endsWith("</svg>"));
        // The icon's corner is the well's position less half the 16 pixel icon: 70 − 8 = 62 and
        // 215 − 8 = 207.
        assertTrue(svg, svg.contains("<use x='62' y='207' xlink:href='#7'/>"));
        // The label sits 20 pixels below the well, centred on its x.
        assertTrue(svg, svg.contains("<text x='70' y='235' text-anchor='middle' font-size='10'>Le puits</text>"));
        // the steps of the tour, in order: gate, path, north tower, well, quiz
        assertTrue(svg, svg.contains("<polyline points='123,273 135,248 145,178 70,215 83,303'"));
        // the map of no tour has no route
        assertFalse(engine.dispatch("cm.svg").getBody().contains("<polyline"));
        // an unknown map is the default one
        assertEquals(engine.dispatch("cm.svg").getBody(), engine.dispatch("cm.svg?MVD_ID=unknown").getBody());
        // an unknown tour: its error alone, no page
        assertEquals("unknown POI nope", engine.dispatch("getMapForThisTour?tourId=nope").getBody());
    }
}
