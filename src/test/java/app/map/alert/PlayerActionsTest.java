/*
 * Each test sends URLs through the PageFixture's engine, whose action table is given as pairs of
 * action name and class name, and reads either the HTML body or the page the WebView was last sent
 * to. Actions that answer with an empty body act only by sending the WebView on, so their effect
 * shows through sentTo and through the session keys they set or clear. The tests cover tours,
 * steps, quizzes, step codes, QR codes and stopping a tour, with the error each action gives for
 * an unknown id.
 */
package app.map.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.init.AppKeys;
import app.poi.PoiKeys;
import app.web.page.PageFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import web.server.http.Response;

/**
 * The player's actions, asked through the engine as the WebView asks them, on the sample content.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActionsTest {

    /**
     * Built per test instance, as JUnit makes one per test; the handler classes are named by
     * string.
     */
    private final PageFixture fixture = new PageFixture(
            "go", "app.page.GoServlet",
            "goBack", "app.page.GoPageServlet",
            "getWelcomePage", "app.map.alert.WelcomeServlet",
            "getRoutesList", "app.map.alert.PoiInfoServlet",
            "getRoutePOIs", "app.map.alert.RoutePoisServlet",
            "getInfoFoi", "app.map.alert.PoiPageServlet",
            "selectRoute", "app.map.alert.PoiInfoHandler",
            "getCurrentPoi", "app.map.alert.FoiInfoPage",
            "getQuizzAnswer", "app.map.alert.QuizAnswerServlet",
            "getPoiNumber", "app.map.alert.PoiNumberServlet",
            "showIfoiAndSetDoNotAsk", "app.map.alert.PoiScrollHandler",
            "stopTour", "app.map.alert.RoutesHandler",
            "getQRScanResult", "app.core.actions.QrScanResultAction");

    /**
     * Fails with the URL and the body when the action answers with an error, so each step of a
     * flow is checked as it goes.
     */
    private String page(String url) {
        Response resp = fixture.engine.dispatch(url);
        assertFalse(url + ": " + resp.getBody(), resp.isError());
        return resp.getBody();
    }

    /** Where the WebView was sent last. */
    private String sentTo() {
        // Needs at least one page sent; on an empty list get(-1) throws.
        return fixture.pages.get(fixture.pages.size() - 1);
    }

    @Test
    public void welcomePageShowsTheWelcomeItem() {
        assertTrue(page("getWelcomePage").contains("Bienvenue au village"));
    }

    @Test
    public void toursListShowsTheToursAndATourItsSteps() {
        String tours = page("getRoutesList");
        assertTrue(tours.contains("Le tour des remparts") && tours.contains("Le marché et la forge"));

        String steps = page("getRoutePOIs?id=53-remparts");
        assertTrue(steps.contains("La grande porte"));
        // The tour is not started: a step asks to start it first.
        assertTrue(steps.contains("getAlertNonStartedTour?tourId=53-remparts\\u0026poiToScrollTo=4-porte"));
    }

    @Test
    public void infoPageOfAPoiIsThePageOfItsFamily() throws Exception {
        for (String id : new String[] {"53-remparts", "4-porte", "5-chemin", "6-tour-nord", "7-puits", "1-quiz-remparts",
                "31-etapes", "51-apropos", "52-credits"}) {
            // Each page must carry the title of its POI from the fixture's tour, whatever its
            // family.
            assertTrue(id, page("getInfoFoi?id=" + id).contains(fixture.tour.getPoi(id).getTitle()));
        }
        // The map item (30) sends the WebView to the map.
        assertEquals("", page("getInfoFoi?id=20-map"));
        assertTrue(sentTo().startsWith("getMapIFoiList?"));
        // An unknown id is an error, not an empty page.
        assertTrue(fixture.engine.dispatch("getInfoFoi?id=nothing").isError());
    }

    @Test
    public void selectRouteStartsTheTourAtItsFirstStepsAndGetCurrentPoiFollowsIt() {
        // selectRoute answers with an empty body and acts through the session and the redirect.
        assertEquals("", page("selectRoute?id=53-remparts"));
        assertEquals("53-remparts", fixture.session.get(PoiKeys.searchKey));
        assertEquals("52-credits", fixture.session.get(AppKeys.zoomKey));
        // The first page shows the first step with the next one as id1; the TS parameter follows,
        // its value unchecked.
        assertTrue(sentTo(), sentTo().startsWith("getInfoFoi?id=4-porte&id1=5-chemin&TS="));

        page("getCurrentPoi");
        // Before any step is shown, the current POI is the first step, 4-porte.
        assertTrue(sentTo(), sentTo().startsWith("getInfoFoi?id=4-porte&TS="));
        // Once a step is shown, it is the current one.
        page("getInfoFoi?id=6-tour-nord");
        page("getCurrentPoi");
        assertTrue(sentTo(), sentTo().startsWith("getInfoFoi?id=6-tour-nord&TS="));
    }

    @Test
    public void quizAnswerTellsARightFromAWrongAnswer() {
        // The answer parameter names the choice: good wins and bad1 loses.
        assertTrue(page("getQuizzAnswer?id=1-quiz-remparts&answer=good").contains("Gagné !"));
        assertTrue(page("getQuizzAnswer?id=1-quiz-remparts&answer=bad1").contains("Perdu !"));
        // The image quiz's own texts.
        assertTrue(page("getQuizzAnswer?id=360-quiz-outils&answer=good").contains("Bravo, c'est le marteau du forgeron."));
        assertTrue(page("getQuizzAnswer?id=360-quiz-outils&answer=bad1").contains("Non, le forgeron frappe avec son marteau."));
    }

    @Test
    public void poiNumberShowsTheCodePageThenLeadsToTheStepOfACode() {
        // The code page works on the tour set in the session.
        fixture.session.put(PoiKeys.searchKey, "53-remparts");
        assertTrue(page("getPoiNumber").contains("Saisir un code"));

        // A step not reached yet asks first.
        page("getPoiNumber?number=1");
        // Code 1 leads to 4-porte on 53-remparts; the alert URL carries both ids.
        assertTrue(sentTo(), sentTo().startsWith("getAlertNonPushedPoi?poiId=4-porte&tourId=53-remparts&TS="));

        Response wrong = fixture.engine.dispatch("getPoiNumber?number=9");
        // A code that names no step is an error with a fixed message.
        assertTrue(wrong.isError());
        assertEquals("cannot get poi number page !", wrong.getBody());
    }

    @Test
    public void showIfoiAndSetDoNotAskShowsTheStepAndAsksNoMore() {
        fixture.session.put(PoiKeys.searchKey, "53-remparts");
        page("showIfoiAndSetDoNotAsk?poiId=6-tour-nord&poiToScrollTo=6-tour-nord");
        assertTrue(sentTo(), sentTo().startsWith("getInfoFoi?id=6-tour-nord&TS="));
        // The do-not-ask choice is kept under styleKey as Boolean.TRUE.
        assertEquals(Boolean.TRUE, fixture.session.get(AppKeys.styleKey));

        // With that flag set, the same code 1 now leads straight to 4-porte's page, carrying
        // number=1, with no alert.
        page("getPoiNumber?number=1");
        assertTrue(sentTo(), sentTo().startsWith("getInfoFoi?id=4-porte&number=1&TS="));
    }

    @Test
    public void stopTourEndsTheTourAndGoesBackToTheTours() {
        // The steps are visited and the tour chosen both through go and directly, so there is page
        // history for stopTour to forget.
        page("getRoutePOIs?id=53-remparts");
        page("go?url=selectRoute&id=53-remparts");
        page("selectRoute?id=53-remparts");
        page("stopTour?tourId=53-remparts");
        // Both the tour and its zoom item are cleared.
        assertNull(fixture.session.get(PoiKeys.searchKey));
        assertNull(fixture.session.get(AppKeys.zoomKey));
        assertTrue(sentTo(), sentTo().startsWith("getRoutes?"));
        // The pages of the tour are forgotten: going back leads home.
        page("goBack");
        assertTrue(sentTo(), sentTo().startsWith("getHomePage"));

        // The last step's page goes on to the next one, but never out of the player.
        page("stopTour?tourId=53-remparts&nextURL=getInfoFoi%3Fid%3D1-quiz-remparts");
        // nextURL arrives decoded: getInfoFoi%3Fid%3D1-quiz-remparts becomes
        // getInfoFoi?id=1-quiz-remparts.
        assertTrue(sentTo(), sentTo().startsWith("getInfoFoi?id=1-quiz-remparts&TS="));
        // through go, the next URL keeps its own parameters
        page("go?url=stopTour&tourId=53-remparts&nextURL=getInfoFoi%3Fid%3D7-puits%26number%3D4");
        // go answers by sending the WebView on; dispatching that URL runs stopTour, and the
        // encoded %26 keeps number=4 inside nextURL instead of making it a parameter of go.
        page(sentTo());
        assertTrue(sentTo(), sentTo().startsWith("getInfoFoi?id=7-puits&number=4&TS="));
        // An http address as nextURL falls back to getRoutes, as a stop with no next URL does.
        page("stopTour?nextURL=http%3A%2F%2Fexample.org%2F");
        assertTrue(sentTo(), sentTo().startsWith("getRoutes?"));
    }

    @Test
    public void qrScanResultShowsThePoiOfAKnownCode() {
        page("getQRScanResult?result=REMPARTS-PORTE");
        // A known code sends the WebView through go to the POI's info page.
        assertTrue(sentTo(), sentTo().startsWith("go?url=getInfoFoi&id=4-porte&TS="));

        Response unknown = fixture.engine.dispatch("getQRScanResult?result=NOPE");
        assertTrue(unknown.isError());
        // An unknown code is an error whose body is the French message.
        assertEquals("Ce QR code n'est pas reconnu.", unknown.getBody());
    }

    @Test
    public void unknownIdsEndInTheActionsOwnAnswers() {
        Response steps = fixture.engine.dispatch("getRoutePOIs?id=nope");
        assertTrue(steps.isError());
        // Unknown ids give each action's own error body; getRoutePOIs answers with its own name.
        assertEquals("getRoutePOIs", steps.getBody());
        assertEquals("cannot get quiz anwser page !", fixture.engine.dispatch("getQuizzAnswer?id=nope&answer=good").getBody());
        // selectRoute falls back to the plain page of the POI
        page("selectRoute?id=nope");
        // selectRoute with an unknown id still answers without error.
        assertTrue(sentTo(), sentTo().startsWith("getInfoFoi?id=nope"));
    }
}
