package app.web.page;

import app.core.server.item.layer.MapLayers;
import app.request.item.MessageLookup;
import app.core.server.item.poi.PoiItem;
import app.resources.ObjectList;
import app.resources.ItemFactory.Tag;
import java.util.Date;

public abstract class QuizAnswerBase extends PoiUrlProvider {

    /**
     * Returns one row per answer: [0] the getQuizzAnswer link, [1] the label, [2] the item's
     * answer text for that choice or null. The good answer uses getContent(3), and wrong answers
     * use getContent(4) then getContent(5).
     */
    public String[ ][ ] buildAnswerChoices(final PoiItem item, final Tag webRequestInfo) {
        final MapLayers mapLayers = (MapLayers)((ObjectList)webRequestInfo).findInstance(MapLayers.class);
        final String goodAnswer = MessageLookup.lookup(item, mapLayers, 360, 1, "BONNE_REPONSE");
        final String[] wrongAnswers = new String[2];
        // The first wrong answer is always offered, even when its message is null or empty. The
        // second is offered only when it is non-empty.
        int numberOfAnswers = 2;
        wrongAnswers[0] = MessageLookup.lookup(item, mapLayers, 360, 2, "MAUVAISE_REPONSE1");
        final String wrongAnswer2 = MessageLookup.lookup(item, mapLayers, 360, 3, "MAUVAISE_REPONSE2");
        if ((wrongAnswer2 != null) && (wrongAnswer2.length() != 0)) {
            numberOfAnswers = 3;
            wrongAnswers[1] = wrongAnswer2;
        }
        // The good answer lands in the slot whose interval contains this random value
        final double answerIndex = Math.random();
        final String[][] result = new String[numberOfAnswers][3];
        for (int i = 0, numberOfWrongAnswers = 0; i < numberOfAnswers; i++) {
            // With three answers and 0.5 drawn, the slots cover [0,1/3), [1/3,2/3) and [2/3,1), so
            // slot 1 gets the good answer. Wrong answers fill the other slots in order.
            if ((answerIndex >= (i / (numberOfAnswers * 1.0))) && (answerIndex < ((i + 1) / (numberOfAnswers * 1.0)))) {
                result[i][0] = "getQuizzAnswer?id=" + item.getId()
                        + "&TS=" + new Date().getTime()
                        + "&answer=good";
                result[i][1] = goodAnswer;
                result[i][2] = item.getContent(3) != null? item.getContent(3).getText(): null;
            } else {
                result[i][0] = "getQuizzAnswer?id=" + item.getId()
                        + "&TS=" + new Date().getTime()
                        + "&answer=bad" + (numberOfWrongAnswers + 1);
                result[i][1] = wrongAnswers[numberOfWrongAnswers];
                if (numberOfWrongAnswers == 0) {
                    result[i][2] = item.getContent(4) != null? item.getContent(4).getText(): null;
                } else {
                    result[i][2] = item.getContent(5) != null? item.getContent(5).getText(): null;
                }
                numberOfWrongAnswers++;
            }
        }
        return result;
    }

}
