/*
 * Reads a map tile configuration from XML and checks the CacheConfig it yields: the SRS, each
 * layer with its root repository, and one CacheLevel per scale element with its format, extents
 * and scale limits. readFile takes a root prefix and a file path, while parseConfig takes the same
 * prefix and a Reader. A layer without a name makes parseConfig throw ParseException. The sample
 * has one layer with two scales, one with a range and one without, and a second layer with no
 * scale at all.
 */
package carto.config.binding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.resources.engine.io.xml.ConfigParser;
import app.resources.engine.render.raster.cache.tile.store.config.CacheConfig;
import app.resources.engine.render.raster.cache.tile.store.config.CacheLevel;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartoConfReaderTest {

    /**
     * A new temporary folder per test holds the file that readFile reads, and it is deleted
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String CONF = "<?xml version='1.0'?>\n"
            + "<cartoConf srs='EPSG:2154'>\n"
            + " <layer name='plan'>\n"
            + "  <rootRepository>plan/</rootRepository>\n"
            + "  <scale mimeType='image/png' extension='png' namingScheme='xy' mustRead='true'>\n"
            + "   <relativeRepository>z1</relativeRepository>\n"
            + "   <srsExtent xMin='100' yMin='200' srsTileWidth='256000' srsTileHeight='128000' nbTilesX='4' nbTilesY='3'/>\n"
            + "   <pixelExtent pixelTileWidth='256' pixelTileHeight='256' width='1024'/>\n"
            + "  </scale>\n"
            + "  <scale mimeType='image/jpeg' extension='jpg' namingScheme='xy' mustRead='0'>\n"
            + "   <relativeRepository>z2</relativeRepository>\n"
            + "   <range>\n"
            + "    <minScaleValue nbPixels='250' nbSrsUnit='500'/>\n"
            + "    <maxScaleValue nbPixels='100' nbSrsUnit='400'/>\n"
            + "   </range>\n"
            + "   <srsExtent xMin='0' yMin='0' srsTileWidth='64000' srsTileHeight='64000' nbTilesX='1' nbTilesY='1'/>\n"
            + "   <pixelExtent pixelTileWidth='256' pixelTileHeight='256'/>\n"
            + "  </scale>\n"
            + " </layer>\n"
            + " <layer name='photo'><rootRepository>/data/photo</rootRepository></layer>\n"
            + "</cartoConf>\n";

    @Test
    public void readsLayersAndTheirScaleLevels() throws Exception {
        File file = folder.newFile("carto.xml");
        Files.write(file.toPath(), CONF.getBytes(StandardCharsets.UTF_8));

        // The level's root joins the prefix /maps/ and the layer's rootRepository plan/ into
        // /maps/plan/.
        CacheConfig config = new CartoConfReader().readFile("/maps/", file.getPath());

        assertEquals("EPSG:2154", config.srs);
        assertEquals(2, config.layers.length);
        assertEquals("plan", config.layers[0].name);
        assertEquals("plan/", config.layers[0].rootRepository);
        assertEquals(2, config.layers[0].levels.length);
        assertEquals("photo", config.layers[1].name);
        assertEquals(0, config.layers[1].levels.length);

        CacheLevel derived = config.layers[0].levels[0];
        assertEquals("/maps/plan/", derived.root);
        assertEquals("z1", derived.relativeRepository);
        assertEquals("image/png", derived.mimeType);
        // mustRead reads 'true' as true; the second scale's '0' reads as false.
        assertTrue(derived.mustRead);
        assertEquals(100, derived.xMin, 0);
        assertEquals(3, derived.nbTilesY);
        assertEquals(1024, derived.width);
        // The XML sets no height, so it stays 0.
        assertEquals(0, derived.height);
        // no range: 0.1% around the resolution, 1000 x 500 units per pixel
        assertArrayEquals(new double[] { 999, 499.5, 1001, 500.5 },
                new double[] { derived.minScale.x, derived.minScale.y, derived.maxScale.x, derived.maxScale.y }, 1e-9);

        CacheLevel ranged = config.layers[0].levels[1];
        assertFalse(ranged.mustRead);
        assertEquals("jpg", ranged.extension);
        // With a range, each limit is nbSrsUnit / nbPixels: the minimum is 500 / 250 = 2 and the
        // maximum is 400 / 100 = 4, the same on both axes.
        assertArrayEquals(new double[] { 2, 2, 4, 4 },
                new double[] { ranged.minScale.x, ranged.minScale.y, ranged.maxScale.x, ranged.maxScale.y }, 1e-9);
    }

    @Test(expected = ConfigParser.ParseException.class)
    public void aLayerWithoutItsNameIsAParseError() throws Exception {
        // parseConfig reads from a Reader, so no file is needed; here the layer element lacks its
        // name attribute.
        new CartoConfReader().parseConfig("/maps/",
                new StringReader("<cartoConf srs='x'><layer><rootRepository>r</rootRepository></layer></cartoConf>"));
    }
}
