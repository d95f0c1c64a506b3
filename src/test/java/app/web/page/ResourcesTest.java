/*
 * Checks, each against a fresh fixture, the lower-level rules that the page renderers rely on.
 * These cover how slideshow parameter strings decode, how app and content paths become URLs, and
 * where texts come from. They also cover how a font size set in the display settings reaches the
 * next page, and when a pushed page records its push sound. Several of these rules explain results
 * seen in the page tests, such as images left out of a slideshow and keys shown in place of texts.
 */
package app.web.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.ServiceKeys;
import app.core.server.url.UrlBuilder;
import app.model.movie.DiaporamaArchive;
import app.model.movie.parts.LegendsComponent;
import app.poi.PoiKeys;
import app.request.item.MessageLookup;
import app.resources.LocalizedResources;
import app.text.Messages;
import app.tracking.Tracker;

import c.a.font.DisplaySettings;
import c.a.font.FontConstants;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the pages rest on: slideshow parameters, URLs, texts, the font size and the push sound.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final PageFixture fixture = new PageFixture();

    @Test
    public void slideshowParametersDecodeIntoImagesLegendsAndPause() {
        // Lookup uses the exact name, so the name with the .swf extension and the name without it
        // give different objects.
        DiaporamaArchive movie = fixture.resources.findMovie("diaporama.swf");
        assertNotSame(movie, fixture.resources.findMovie("diaporama"));

        // Images are separated by |, the legend writes a space as %20, and the size is width x
        // height. decode returns true when the string is accepted.
        assertTrue(movie.decode("imageFlash=/village.png|/none.png&nPauseImage=4&legends=Le%20village|&size=400x300"));
        // The list is built with the content URL builder, which returns null for /none.png because
        // the package lacks that file.
        List<DiaporamaHelper.ImageItem> images = DiaporamaHelper.buildTranslatedImageList(movie,
                (UrlBuilder) fixture.session.get(ServiceKeys.URL_BUILDER_KEY));
        // The image the package lacks is left out; the other keeps its legend and the movie's size.
        assertEquals(1, images.size());
        assertEquals("Le village", images.get(0).legendText);
        assertEquals(400, images.get(0).width);
        // A pause of 4 is returned in milliseconds: 4 × 1000 = 4000.
        assertEquals(4000, DiaporamaHelper.getPauseTime(movie));
        // The trailing | leaves an empty second legend, although the second image itself was
        // dropped from the list.
        assertEquals("", ((LegendsComponent) movie.getParam("legends")).get(1));

        // Legends and times may be missing; the images and a whole pause may not.
        assertTrue(movie.decode("imageFlash=a.png&nPauseImage=2"));
        assertNull(movie.getParam("legends"));
        assertFalse(movie.decode("nPauseImage=2"));
        // decode returns false when the pause is not a whole number or the times list holds a
        // non-number.
        assertFalse(movie.decode("imageFlash=a.png&nPauseImage=two"));
        assertFalse(movie.decode("imageFlash=a.png&nPauseImage=2&times=1|x"));
    }

    @Test
    public void appFilesAndContentFilesResolveEachToTheirPlace() {
        // The provider's configuration is the asset URL builder it was loaded with, not the
        // content builder stored in the session.
        UrlBuilder app = (UrlBuilder) fixture.resources.getConfiguration();
        UrlBuilder content = (UrlBuilder) fixture.session.get(ServiceKeys.URL_BUILDER_KEY);

        assertEquals("file:///android_asset/js/briravio/jquery.min.js", app.build("/js/briravio/jquery.min.js", true));
        assertEquals("content://com.briravio.villagegauloisDLFR.files/NC/village.png", content.build("/village.png", true));
        // A file the package lacks is no URL, unless it is not checked.
        assertNull(content.build("sons/cloche.wav", true));
        assertEquals("content://com.briravio.villagegauloisDLFR.files/NC/sons/cloche.wav", content.build("sons/cloche.wav", false));
        assertEquals("http://example.org/a.mp3", content.build("http://example.org/a.mp3", true));

        // getResource returns the text of the file, or null when the file is absent.
        assertTrue(fixture.resources.getResource("poiNumber.properties").contains("53-remparts-1=4-porte"));
        assertNull(fixture.resources.getResource("none.json"));
    }

    @Test
    public void textsComeFromTheBundleOfTheLanguageAndElseShowTheirKey() throws Exception {
        assertEquals("Menu", Messages.get("menu.title"));
        assertEquals("FR", Messages.getLanguageCode());
        // No bundle for German in the package: every text shows its key.
        assertEquals("menu.title", fixture.resources.localize("menu.title", Locale.GERMAN));

        // A quiz text comes from the POI's slot for the role, else from the bundle, else none.
        app.core.server.item.poi.PoiItem quiz = fixture.tour.getPoi("1-quiz-remparts");
        app.core.server.item.layer.MapLayers layer = fixture.tour.getLayers().getLayer(1);
        // At slot 5 the POI's own text is found, and at slot 7 the bundle supplies quiz.win.
        // PAS_BRAVO2 is found in neither place and gives null.
        assertEquals("Non, il y en a quatre.", MessageLookup.lookup(quiz, layer, 1, 5, "PAS_BRAVO"));
        assertEquals("Gagné !", MessageLookup.lookup(quiz, layer, 1, 7, "quiz.win"));
        assertNull(MessageLookup.lookup(quiz, layer, 1, 7, "PAS_BRAVO2"));
    }

    @Test
    public void theFontSizeChosenThroughTheJavaScriptInterfaceStylesTheNextPages() throws Exception {
        ((DisplaySettings) fixture.registry.get(FontConstants.FONT_SERVICE_KEY)).setFontSizeXL();

        // The display settings live in the registry and reach the page through context(), so the
        // size chosen above styles this render.
        String html = fixture.render("4-porte", Collections.emptyMap());
        assertTrue(html.contains("class=\"fontSize_XL pagePoi"));
        assertTrue(html.contains("lateral_menu_item_text_zoomXL  active"));
    }

    @Test
    public void aPageOpenedByAPushRecordsItsPushSound() throws Exception {
        // The sound of the current tour's pushes.
        ((LocalizedResources) fixture.resources).properties.setProperty("pushSound.53-remparts", "sons/cloche.wav");
        // Makes this the current tour, so its pushSound property applies.
        fixture.session.put(PoiKeys.searchKey, "53-remparts");

        // A page reopened on resume records no sound. Only the pushed parameter records the tour's
        // sound, and it is resolved to an asset URL.
        fixture.render("4-porte", Collections.singletonMap("onresume", "1"));
        assertNull(Tracker.take());
        fixture.render("4-porte", Collections.singletonMap("pushed", "1"));
        assertEquals("file:///android_asset/sons/cloche.wav", Tracker.take());
    }
}
