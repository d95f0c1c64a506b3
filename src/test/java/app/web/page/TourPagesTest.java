/*
 * Renders the tour, step list, tours list, welcome, code-entry and map pages. Some go by POI id
 * through the fixture, others through a chosen renderer with a context that has no layer. Tests
 * that set the ramparts tour as current check the parts that depend on it, such as the tour menu
 * and the list of step numbers. The map test reads the recording page changer, because that POI
 * sends the player to another URL instead of returning HTML.
 */
package app.web.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.attributes.AppAttributeKeys;
import app.core.util.route.request.RouteRequest;
import app.poi.PoiKeys;
import app.ui.map.MapSpec;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tours, lists, welcome, code and map pages rendered from the sample content.
 */
@RunWith(RobolectricTestRunner.class)
public class TourPagesTest {

    private final PageFixture fixture = new PageFixture();

    @Test
    public void tourPageShowsItsFactsAndTheMenuOfTheCurrentTour() throws Exception {
        fixture.session.put(PoiKeys.searchKey, "53-remparts");
        String html = fixture.render("53-remparts", Collections.emptyMap());

        assertTrue(html.contains("Le tour des remparts"));
        assertTrue(html.contains("Autour des murs"));
        // its slideshow's legend, as text
        assertTrue(html.contains("swiper-legende-text\">Les remparts &amp; la porte<"));
        // Duration, distance and the steps that are not 5, 6 or 7 pages.
        assertTrue(html.contains("liste_parcours_duree\">1h30<"));
        // The count and its word are joined by &nbsp;, so they stay together on one line.
        assertTrue(html.contains("liste_parcours_nombre_etapes\">2&nbsp;étapes<"));
        assertTrue(html.contains("liste_parcours_difficulte\">Facile<"));
        assertTrue(html.contains("L'office du village"));
        // A tour is on: the menu can stop it and open the code page.
        assertTrue(html.contains(">Arrêter le parcours<"));
        assertTrue(html.contains(">Saisir un code<"));
    }

    @Test
    public void stepListShowsTheStepsOfTheTourButNotItsNavigationPages() throws Exception {
        // With no current tour set, 31-etapes lists 4-porte and the quiz but leaves out the
        // navigation page 5-chemin.
        String html = fixture.render("31-etapes", Collections.emptyMap());

        assertTrue(html.contains("La grande porte"));
        assertTrue(html.contains("Quiz des remparts"));
        assertFalse(html.contains("Le chemin de ronde"));
        assertTrue(html.contains("getInfoFoi?id=4-porte"));
    }

    @Test
    public void toursListShowsEachTourOfTheList() throws Exception {
        // The list POI is wrapped together with a RouteRequest for the same id and tour, which is
        // how ToursListPage takes its request.
        DiaporamaListPage.ItemWrapper list = new DiaporamaListPage.ItemWrapper(fixture.tour.getPoi("500-visitslist"),
                new RouteRequest("500-visitslist", null, fixture.tour));
        // This page needs no layer, so context gets null for it.
        String html = PageFixture.render(new ToursListPage(), list, fixture.context(null, Collections.emptyMap()));

        assertTrue(html.contains("Choisissez un parcours"));
        assertTrue(html.contains("Le tour des remparts"));
        assertTrue(html.contains("Le marché et la forge"));
        assertTrue(html.contains("liste_parcours_duree\">1h30<"));
    }

    @Test
    public void welcomePageShowsItsTitlesAndSlideshow() throws Exception {
        String html = PageFixture.render(new WelcomePageRenderer(), fixture.tour.getPoi("700-accueil"),
                fixture.context(null, Collections.emptyMap()));

        assertTrue(html.contains("Bienvenue au village"));
        assertTrue(html.contains("Le village gaulois"));
        assertTrue(html.contains("Visite libre"));
        assertTrue(html.contains("content://com.briravio.villagegauloisDLFR.files/NC/village.png"));
    }

    @Test
    public void codePageListsTheNumbersOfTheCurrentTour() throws Exception {
        fixture.session.put(PoiKeys.searchKey, "53-remparts");
        // The request is null, and the number store from the registry is passed as an extra
        // object, so it comes first in the context.
        String html = PageFixture.render(new CodeEntryPage(), null, fixture.context(null, Collections.emptyMap(),
                fixture.registry.get(AppAttributeKeys.NUMBER_STORE)));

        // The correct codes 1 to 4 are the step numbers of the current tour, such as 53-remparts-1
        // for 4-porte in poiNumber.properties.
        assertTrue(html.contains("var liste_code_correct = [\"1\",\"2\",\"3\",\"4\"];"));
        assertTrue(html.contains("Entrez le numéro de l'étape"));
    }

    @Test
    public void mapPageAndTheMapPoiShowTheMap() throws Exception {
        String html = PageFixture.render(new MapPage(), new MapSpec("m", null), fixture.context(null, Collections.emptyMap()));
        assertTrue(html.contains("fglesSync('gui_map_fr')"));

        // The map POI is rendered by the POI layer (item 30): the player goes to the map.
        assertEquals("", fixture.render("20-map", Collections.emptyMap()));
        assertTrue(fixture.pages.get(0).startsWith("getMapIFoiList?TS="));
    }
}
