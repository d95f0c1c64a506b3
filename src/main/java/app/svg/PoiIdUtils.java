package app.svg;

import app.resources.ObjectList;
import platform.state.VisitedPois;

/**
 * calcul des identifiants d'icone des poi
 */
public class PoiIdUtils {
/**   
 * calcule l'identifiant de l'icone associée au poi
 * @param poiId
 *            identifiant du poi
 * @param poiCatId
 *            catégorie du poi
 * @param info
 *            info de travail - paramètres associés à une demande d'affichage
 */
public static String buildPoiId(String poiId, int poiCatId, ObjectList info) 
{
	String param = "";
	// Categories 400 to 440 in steps of 10 move to the next number once visited, e.g. a visited
	// 410 gives "411"; info and its VisitedPois entry must then be non-null.
	switch (poiCatId) {
	case 400:
	case 410:
	case 420:
	case 430:
	case 440:
		//
		// un poi déjà visité utilise la catégorie suivante
		//
		VisitedPois visitedPoi = (VisitedPois) info
						.findInstance(VisitedPois.class);
		if (visitedPoi.getVisited().containsKey(poiId)) {
			poiCatId = poiCatId + 1;
			param = "";
		} else {
				param = "";
		}
		break;
	default:
		param = "";
	}
	// The result is the category in decimal, e.g. "400" or "401".
	return param + poiCatId;
}
}
