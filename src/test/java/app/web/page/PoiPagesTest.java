/*
 * Renders POI pages of the sample content through the fixture and checks their HTML for titles,
 * texts, slideshow images, asset links and the links to the next step. Tests whose output depends
 * on the current tour put its id in the session first; the others run without one. Two more tests
 * check that a slideshow that cannot be decoded raises ResourceException, and that a key missing
 * from the bundle shows as itself.
 */
package app.web.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.core.server.item.poi.PoiItem;
import app.poi.PoiKeys;
import app.resources.ResourceException;
import app.text.Messages;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The POI pages of the item ids (4, 5, 6, 7, 51, 52) rendered from the sample content.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiPagesTest {

    /**
     * No action mappings are given, because these pages are rendered directly rather than
     * dispatched.
     */
    private final PageFixture fixture = new PageFixture();

    @Test
    public void poiPageShowsItsTextsSlideshowAndNextStep() throws Exception {
        String html = fixture.render("4-porte", Collections.emptyMap());

        assertTrue(html.contains("<div class=\"page_title_text\">La grande porte</div>"));
        assertTrue(html.contains("<div class=\"page_subtitle_text\">Entrée nord</div>"));
        assertTrue(html.contains("L'entrée fortifiée du village."));
        // The slideshow of media 4: its image from the content provider, its legend and size.
        assertTrue(html.contains("<img src=\"content://com.briravio.villagegauloisDLFR.files/NC/porte.png\">"));
        assertTrue(html.contains("La porte"));
        assertTrue(html.contains("var diapoWidth = 400;var diapoHeight = 300;"));
        // The app's own assets, and the texts of the French bundle.
        assertTrue(html.contains("href=\"file:///android_asset/css/theme/theme.min.css\""));
        assertTrue(html.contains(">Retour<"));
        // The value after TS= varies between runs, so only its digits are matched. The (?s) flag
        // lets .* cross the line breaks of the page.
        assertTrue(html.matches("(?s).*jsGo\\.go\\('getInfoFoi\\?id=5-chemin&TS=\\d+'\\).*"));
    }

    @Test
    public void stepPagesOfTheTourLeadToTheirNextStep() throws Exception {
        // Sets the ramparts tour as the current tour, so the step pages link on to that tour's
        // next step.
        fixture.session.put(PoiKeys.searchKey, "53-remparts");
        String navigation = fixture.render("5-chemin", Collections.emptyMap());
        assertTrue(navigation.contains("Vers la tour"));
        assertTrue(navigation.contains("getInfoFoi?id=6-tour-nord"));

        String start = fixture.render("6-tour-nord", Collections.emptyMap());
        assertTrue(start.contains("La plus haute tour."));
        assertTrue(start.contains("getInfoFoi?id=7-puits"));
        assertTrue(start.contains("getInfoFoi?id=20-map"));

        // The last step before the quiz stops the tour on its way to the quiz.
        String last = fixture.render("7-puits", Collections.emptyMap());
        assertTrue(last.contains("Le puits du village."));
        // The next URL travels inside the stop link percent-encoded, ? as %3F and = as %3D, so the
        // stop action receives it as a single parameter.
        assertTrue(last.contains("stopTour?tourId=53-remparts&nextURL=getInfoFoi%3Fid%3D1-quiz-remparts"));
    }

    @Test
    public void aboutPagesShowTheTourAndTheirTexts() throws Exception {
        String credits = fixture.render("52-credits", Collections.emptyMap());
        // 52-credits is the "about" page of the tour of the ramparts (its reference list 3).
        assertTrue(credits.contains("<div class=\"page_title_text\">Le tour des remparts</div>"));
        assertTrue(credits.contains("L'office du village"));
        assertTrue(credits.contains("url(content://com.briravio.villagegauloisDLFR.files/NC/village.png)"));

        String about = fixture.render("51-apropos", Collections.emptyMap());
        assertTrue(about.contains("Un guide du village."));
        assertTrue(about.contains("Textes : l'office."));
    }

    @Test
    public void aSlideshowThatCannotBeDecodedFailsThePage() throws Exception {
        // Media slot 4 holds only nPauseImage and no imageFlash, which ResourcesTest shows decode
        // rejects. org.json accepts the unquoted keys and the single quotes.
        PoiItem poi = new PoiItem(new JSONObject("{id: 'x', code: 4, title: 'X',"
                + " media: {'4': {file: 'diaporama.swf', data: 'nPauseImage=4'}}}"), 0);
        try {
            // This POI is not in the tour, so PoiHtmlRenderer is called directly with a context
            // for layer 4.
            PageFixture.render(new PoiHtmlRenderer(), poi,
                    fixture.context(fixture.tour.getLayers().getLayer(4), new HashMap<>()));
            fail();
        } catch (ResourceException e) {
            assertEquals(3, e.errorCode);
        }
    }

    @Test
    public void aMessageKeyMissingFromTheBundleShowsTheKey() {
        // Messages returns the French text for a known key and the key itself for an unknown one,
        // so a missing text shows on the page instead of failing it.
        assertEquals("Retour", Messages.get("button.back"));
        assertEquals("no.such.key", Messages.get("no.such.key"));
    }
}
