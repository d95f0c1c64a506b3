/*
 * Checks the tt.txt answer: fields joined by ¤, the POI's text with its tags removed, then its x
 * and y. An unknown id still answers, with an ellipsis and a zero location.
 */
package app.handler;

import static org.junit.Assert.assertEquals;

import core.platform.server.engine.impl.EngineImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionInfoHandlerTest {

    @Test
    public void answersThePoiTextWithoutTagsAndItsLocation() {
        EngineImpl engine = Engines.start(new Object[][] { { "tt.txt", PositionInfoHandler.class } });

        assertEquals("¤Le puits du village.¤261400.0¤6249700.0", engine.dispatch("tt.txt?id=7-puits&nb=1").getBody().trim());
        assertEquals("¤...¤0.0¤0.0", engine.dispatch("tt.txt?id=nowhere").getBody().trim());
    }
}
