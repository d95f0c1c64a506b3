/*
 * Drives the map actions through one engine per test and inspects the SVG that cm.svg serves
 * afterwards, since the map pages prepare the map the map view then fetches. Each page call is
 * first checked to be a map page before its effects are looked at. The last test restarts an
 * engine on an edited copy of the content, to show the AR map reflects the content the engine was
 * started on.
 */
package app.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.ServiceKeys;
import app.core.Session;
import app.map.alert.ExtendedMapFactory;
import app.map.alert.MapSelectionFallbackPage;
import app.map.alert.MapSelectionPage;
import app.map.alert.MapSvgPage;
import app.poi.PoiKeys;

import core.platform.server.engine.impl.EngineImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The map pages, and the maps (cm.svg) they leave for the player's map view. The well
 * (261400, 6249700) is drawn at (70, 215) on the sample map.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPagesTest {

    /**
     * Each row maps an action name to its handler class, as Engines.start expects.
     */
    private static final Object[][] ACTIONS = { { "cm.svg", ExtendedMapFactory.class },
            { "getMapIFoi", MapSelectionFallbackPage.class }, { "getMapIFoiList", MapSelectionPage.class },
            { "getMapPage", MapPageHandler.class }, { "getMapAR", MapSvgPage.class } };

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started per test instance, so each test gets its own engine and a cleared line list.
     */
    private final EngineImpl engine = Engines.start(ACTIONS);

    /**
     * Dispatches a URL and requires a map page, keeping the HTML as the assertion message on
     * failure.
     */
    private String page(String url) {
        String html = engine.dispatch(url).getBody();
        assertTrue(html, html.contains("pageCarte"));
        return html;
    }

    @Test
    public void highlightsThePoiOnTheMapOfGetMapIFoi() {
        page("getMapIFoi?id=7-puits&highlight=1");

        String svg = engine.dispatch("cm.svg?MVD_ID=" + RequestKeys.TILE_KEY).getBody();
        // The highlight is a circle of radius 16 defined once and then used at the well's drawn
        // position (70, 215).
        assertTrue(svg, svg.matches(".*<circle id='\\d+' r='16' [^>]*/></defs><use x='70' y='215' .*"));

        // an unknown POI leaves the map without its label
        page("getMapIFoi?id=nope");
        // Only that the map is still served without error is checked.
        assertFalse(engine.dispatch("cm.svg?MVD_ID=" + RequestKeys.TILE_KEY).isError());
    }

    @Test
    public void marksThePoiOfGetMapIFoiListAndFramesTheMap() {
        page("getMapIFoiList?IFOI_ID=7-puits");

        // without a tour the player's map is framed on the whole map
        assertEquals(Arrays.asList("[260736.0, 6248576.0, 262784.0, 6250624.0]"), Engines.lines.subList(0, 1));
        page("getMapPage");
    }

    @Test
    public void theArMapShowsTheStepsOfTheCurrentTour() throws Exception {
        // getMapAR must answer without error even before a tour is put in the session.
        assertFalse(engine.dispatch("getMapAR").isError());
        String svg = arMap(engine);
        assertTrue(svg, svg.contains("<defs><image id='7-puits' width='12' height='12'"));
        assertTrue(svg, svg.contains("xlink:href='#7-puits'/>"));

        // After a restart on updated content, whose well is a new step, the AR map shows it.
        File content = folder.newFolder();
        // A fresh folder from the rule, so the plain copy finds no files in the way.
        Engines.copyContent(content.toPath());
        Path json = content.toPath().resolve("content.json");
        // Every 7-puits in content.json becomes 7-neuf, so the new engine's AR map can show 7-neuf
        // only if it read the edited file.
        Files.write(json, new String(Files.readAllBytes(json), StandardCharsets.UTF_8).replace("7-puits", "7-neuf")
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(arMap(Engines.start(content, ACTIONS)).contains("xlink:href='#7-neuf'/>"));
    }

    /** The AR map of the ramparts tour. */
    private static String arMap(EngineImpl engine) {
        ((Session) engine.getRegistry().get(ServiceKeys.SESSION)).put(PoiKeys.searchKey, "53-remparts");
        // The AR page is dispatched first, and only then is cm.svg asked for MapSvgPage.mapId.
        assertTrue(engine.dispatch("getMapAR").getBody().startsWith("<html>"));
        return engine.dispatch("cm.svg?MVD_ID=" + MapSvgPage.mapId).getBody();
    }
}
