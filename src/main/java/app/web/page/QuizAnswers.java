/*
 * Builds the answer links for a quiz point of interest and scores the answer code each link sends
 * back. buildAnswers reads the good answer and up to two bad answers from layer messages and
 * places the good one in a slot picked by a random draw. It tags the links good, bad1 or bad2, and
 * scoreGoodAnswer and scoreBadAnswer turn those codes into points.
 */
package app.web.page;

import app.request.item.MessageLookup;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.layer.MapLayers;
import app.resources.ObjectList;
import app.resources.ItemFactory.Tag;

import java.util.Date;

/**
 * Classe de support pour la construction des réponses possible d'un quizz
 *
 */
public abstract class QuizAnswers extends app.web.page.DiaporamaHelper {

	/**
	 * Method buildAnswers.
	 * @param poi
	 * @param locator
	 * @return String[][]
	 */
	public String[][] buildAnswers(PoiItem poi, Tag locator) {
		MapLayers layers = (MapLayers) ((ObjectList) locator).findInstance(MapLayers.class);
		int layerNumber = 1;
		String[][] result;
		String goodAnswer = MessageLookup.lookup(poi, layers, layerNumber, 1, "BONNE_REPONSE");
		String bad1 = MessageLookup.lookup(poi, layers, layerNumber, 2, "MAUVAISE_REPONSE1");
		String bad2 = MessageLookup.lookup(poi, layers, layerNumber, 3, "MAUVAISE_REPONSE2");
		int answerCount = (bad2 == null || bad2.length() == 0) ? 2 : 3;
		// une seconde mauvaise réponse vide n'est pas proposée
		String[] badAnswers = { bad1, answerCount == 3 ? bad2 : null };
		double rd = Math.random();
		result = new String[answerCount][2];
		int bad = 0;
		for (int i = 0; i < answerCount; i++) {
			// The draw rd is split into answerCount equal bands, and slot i takes the good answer
			// when rd lies in (i/n, (i+1)/n]. For example, rd=0.5 with three slots picks slot 1,
			// so slot 0 gets bad1 and slot 2 gets bad2.
			if (rd > (double) i / answerCount && rd <= (double) (i + 1)/ answerCount) {
				result[i][0] = "getQuizzAnswer?id=" + poi.getId() + "&" + "TS" + "=" + new Date().getTime() + "&" + "answer" + "=" + "good";
				result[i][1] = goodAnswer;
			} else {
				result[i][0] = "getQuizzAnswer?id=" + poi.getId() + "&" + "TS" + "=" + new Date().getTime() + "&" + "answer" + "=" + "bad" + (++bad);
				result[i][1] = badAnswers[bad - 1]; 
			}
		}
		return result;
	}

	/**
	 * Any code other than bad1, including bad2, scores 2.
	 */
	public int scoreBadAnswer(String answers) {
		if (answers.equalsIgnoreCase("bad1")) {
			return 1;
		} else {
			return 2;
		}
	}
	
	
	public int scoreGoodAnswer(String answers) {
		if (answers.equalsIgnoreCase("good")) {
			return 1;
		} else {
			return 0;
		}
	}
}
