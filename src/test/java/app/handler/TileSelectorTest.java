/*
 * Checks how the TileSelector taken from the engine's registry picks a view for a POI. In mode 0
 * it centres halfway between the map centre and the POI at the finest zoom level that shows both
 * with the margin; mode 1 keeps the map's zoom and centres on the POI.
 */
package app.handler;

import static org.junit.Assert.assertEquals;

import app.core.ServiceKeys;
import app.core.Session;
import app.ui.map.TileView;

import core.platform.server.engine.impl.EngineImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TileSelectorTest {

    /**
     * The sample map is centred on (261760, 6249600); its zoom levels show 1 and 4 metres a pixel
     * in a 320x480 view, which keeps a 70 pixel margin.
     */
    @Test
    public void centresHalfwayToThePoiAtTheFinestLevelThatShowsBoth() throws Exception {
        // No actions are needed; the selector is in the registry once the plug-ins have run.
        EngineImpl engine = Engines.start(new Object[0][]);
        TileSelector selector = (TileSelector) engine.getRegistry().get(RequestKeys.SESSION_CONTEXT_KEY);
        Session session = (Session) engine.getRegistry().get(ServiceKeys.SESSION);

        // 100 m off: 100 px + 70 fit at 1 m a pixel
        TileView near = selector.buildViewAt(0, session.getTourContext().getPoi("5-chemin"));
        assertEquals(1, near.getSettings().getZoomLevel().getScale(), 0);
        // 261710 is halfway from 261760 to the POI, so the POI lies at 261660, and likewise
        // 6249585 puts it at 6249570.
        assertEquals(261710, near.getSettings().getCenter().getX(), 0);
        assertEquals(6249585, near.getSettings().getCenter().getY(), 0);

        // 360 m off: only 4 m a pixel fits
        TileView far = selector.buildViewAt(0, session.getTourContext().getPoi("7-puits"));
        assertEquals(4, far.getSettings().getZoomLevel().getScale(), 0);
        // Halfway from 261760 to the well's 261400 is 261580.
        assertEquals(261580, far.getSettings().getCenter().getX(), 0);

        // mode 1 keeps the zoom of the map and centres on the POI
        TileView centred = selector.buildViewAt(1, session.getTourContext().getPoi("7-puits"));
        assertEquals(4, centred.getSettings().getZoomLevel().getScale(), 0);
        assertEquals(261400, centred.getSettings().getCenter().getX(), 0);
    }
}
