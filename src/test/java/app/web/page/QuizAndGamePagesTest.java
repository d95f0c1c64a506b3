/*
 * Renders the quiz and game pages from the sample content. POIs of the tour go through
 * fixture.render; the others are given to a chosen renderer with a context built for their layer
 * number. An anonymous QuizAnswerPage fixes the counts and targets that the answer page reads, and
 * the answer parameter in the context chooses the good or the wrong branch. assertLinksAppAssets
 * scans the HTML for its stylesheet and script tags and opens each file from the app's assets, so
 * a link to a missing file fails the test.
 */
package app.web.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.content.web.page.CustomPageRenderer;
import app.resources.ObjectList;

import java.io.IOException;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The quiz pages (1, 360 and the answer page) and the games (321, 333) rendered from the sample
 * content. 360, 321 and 333 are the items that RequestRouter adds to the table.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizAndGamePagesTest {

    private final PageFixture fixture = new PageFixture();

    /** The answer page of a quiz of type 1, as QuizAnswerServlet's default renderer sets it up. */
    private final QuizAnswerPage answerPage = new QuizAnswerPage() {
        public int getFirstSlotCount() { return 5; }
        public int getSecondSlotCount() { return 7; }
        public int getFirstSlotTarget(int level) { return 16; }
        public int getSecondSlotTarget(int level) { return 11; }
        public int getThirdSlotValue() { return 15; }
        public int getFourthSlotValue() { return 4; }
        public int getFifthSlotValue() { return 6; }
        public int getInfoTourIndex() { return 2; }
        public int getTargetCount() { return 1; }
    };

    /**
     * Looks up the layer by number and passes at most one parameter, params[0] as the key and
     * params[1] as the value. Further values are ignored, and a lone value throws on params[1].
     */
    private ObjectList context(int layer, String... params) {
        return fixture.context(fixture.tour.getLayers().getLayer(layer),
                params.length == 0 ? Collections.emptyMap() : Collections.singletonMap(params[0], params[1]));
    }

    /** The page links its three stylesheets and five scripts, each a file of the app's built assets. */
    private static void assertLinksAppAssets(String html) throws IOException {
        // Matches only link tags with type before href, and script tags with type before src,
        // capturing the quoted URL. Tags with their attributes in another order are not counted.
        Matcher link = Pattern.compile("<(?:link type=\"text/css\" href|script type=\"text/javascript\" src)=\"([^\"]*)\"").matcher(html);
        int count = 0;
        for (; link.find(); count++) {
            assertTrue(link.group(1), link.group(1).startsWith("file:///android_asset/"));
            RuntimeEnvironment.getApplication().getAssets().open(link.group(1).substring(22)).close();
        }
        // An exact count, so a link the pattern missed or an extra one fails the test.
        assertEquals(8, count);
    }

    @Test
    public void quizPageOffersItsThreeAnswers() throws Exception {
        // Renders through the POI's own layer, so the answers come from the content of
        // 1-quiz-remparts.
        String html = fixture.render("1-quiz-remparts", Collections.emptyMap());

        assertTrue(html.contains("Combien de tours compte le rempart ?"));
        for (String answer : new String[] {"Quatre", "Deux", "Dix"}) {
            assertTrue(html.contains("<div class=\"button_text\">" + answer + "</div>"));
        }
        assertTrue(html.contains("getQuizzAnswer?id=1-quiz-remparts&TS="));
        // Each answer button carries its answer value; good is checked here and bad2 in the image
        // quiz.
        assertTrue(html.contains("&answer=good"));
    }

    @Test
    public void imageQuizShowsAnImageAndLabelPerAnswer() throws Exception {
        // 360 is rendered by QuizImagePage directly, with a context built for layer 360.
        String html = PageFixture.render(new QuizImagePage(), fixture.tour.getPoi("360-quiz-outils"), context(360));

        assertTrue(html.contains("Le marteau") && html.contains("La pelle") && html.contains("La scie"));
        assertTrue(html.contains("url(content://com.briravio.villagegauloisDLFR.files/NC/village.png)"));
        assertTrue(html.contains("&answer=bad2"));
    }

    @Test
    public void answerPageTellsAGoodFromAWrongAnswer() throws Exception {
        // The answer parameter in the context chooses the branch. good shows the win title and
        // text and links to 53-marche; bad1 shows the loss text instead.
        String good = PageFixture.render(answerPage, fixture.tour.getPoi("1-quiz-remparts"), context(1, "answer", "good"));
        assertTrue(good.contains("Gagné !"));
        assertTrue(good.contains("Bien vu : quatre tours."));
        assertTrue(good.contains("getInfoFoi?id=53-marche"));
        assertLinksAppAssets(good);

        String wrong = PageFixture.render(answerPage, fixture.tour.getPoi("1-quiz-remparts"), context(1, "answer", "bad1"));
        assertTrue(wrong.contains("Perdu !"));
        assertTrue(wrong.contains("Non, il y en a quatre."));
        assertFalse(wrong.contains("Bien vu"));
        // Without a slideshow of its own, the answer shows the default quiz image of the app.
        assertTrue(wrong.contains("file:///android_asset/images/quiz/quizz_defaut.jpg"));
        assertLinksAppAssets(wrong);
    }

    @Test
    public void puzzlePageSetsUpTheGameOfItsPoi() throws Exception {
        // CustomPageRenderer puts the POI's title, the tour's title, its text and its image into
        // the page. The page links back to this puzzle and on to 333-jeu-marche.
        String html = PageFixture.render(new CustomPageRenderer(), fixture.tour.getPoi("321-puzzle-forge"), context(321));

        assertTrue(html.contains("<span>Le puzzle de la forge</span>"));
        assertTrue(html.contains("<span>Le marché et la forge</span>"));
        assertTrue(html.contains("Reconstituez la forge."));
        assertTrue(html.contains("var photo = { \"url\":\"content://com.briravio.villagegauloisDLFR.files/NC/village.png\",\"width\":400,\"height\":300};"));
        assertTrue(html.contains("var puzzle_original_width = 400;"));
        assertTrue(html.contains("getInfoFoi?id=321-puzzle-forge')\"></a>"));
        assertTrue(html.contains("getInfoFoi?id=333-jeu-marche&TS="));
    }

    @Test
    public void dragAndDropPagePlacesThePiecesOfItsPoi() throws Exception {
        // The drag-and-drop page writes its piece count, reference positions and piece size into
        // the page script, and ends with a link to 53-marche.
        String html = PageFixture.render(new DragDropPageRenderer(), fixture.tour.getPoi("333-jeu-marche"), context(333));

        assertTrue(html.contains("Placez chaque étal."));
        assertTrue(html.contains("var numPieces = 2;"));
        assertTrue(html.contains("var ref_pos = [ [100,80],[300,200] ];"));
        assertTrue(html.contains("style=\"width:90px;height:60px;\""));
        assertTrue(html.contains("Ce n'est pas le bon ordre."));
        assertTrue(html.contains("getInfoFoi?id=53-marche&TS="));
    }
}
