/*
 * Builds an engine with three alert actions mapped to their handler classes, sends the action URLs
 * through dispatch as the WebView would, and checks each response body for its French title, the
 * tour's name and the link the alert leads to. JUnit makes a new instance per test method, so each
 * test gets its own fixture and session.
 */
package app.web.page;

import static org.junit.Assert.assertTrue;

import app.poi.PoiKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The alert pages, asked through the engine as the player's WebView asks them.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertPagesTest {

    private final PageFixture fixture = new PageFixture(
            "getAlertStopTour", "app.map.alert.AlertStopTourPage",
            "getAlertNonPushedPoi", "app.map.alert.AlertStepNotVisitedPage",
            "getAlertNonStartedTour", "app.map.alert.AlertTourNotStartedPage");

    @Test
    public void stopTourAlertAsksBeforeStoppingTheTour() {
        // The stop and step alerts run with the ramparts tour stored under the search key as the
        // current tour. The not-started alert runs with no current tour set.
        fixture.session.put(PoiKeys.searchKey, "53-remparts");
        String html = fixture.engine.dispatch("getAlertStopTour?tourId=53-remparts").getBody();

        assertTrue(html.contains("Arrêter le parcours ?"));
        assertTrue(html.contains("Le tour des remparts"));
        assertTrue(html.contains("stopTour?tourId=53-remparts"));
    }

    @Test
    public void stepAlertLeadsToTheStepAnyway() {
        fixture.session.put(PoiKeys.searchKey, "53-remparts");
        String html = fixture.engine.dispatch("getAlertNonPushedPoi?poiId=6-tour-nord&tourId=53-remparts").getBody();

        assertTrue(html.contains("Étape non visitée"));
        assertTrue(html.contains("getInfoFoi?id=6-tour-nord"));
    }

    @Test
    public void tourNotStartedAlertOffersToStartIt() {
        // The tour id of the query has to reach the page, since the alert offers to start that
        // tour.
        String html = fixture.engine.dispatch("getAlertNonStartedTour?tourId=53-marche").getBody();

        assertTrue(html.contains("Parcours non commencé"));
        assertTrue(html.contains("53-marche"));
    }
}
