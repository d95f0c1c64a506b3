package app.eldenor;

import app.core.Session;
import app.core.data.model.geometry.Geometry;
import app.core.platform.location.tracking.LocationTracker;

/**
 * Per-session view of visit pages: their items, item numbers, titles, labels and camera geometry.
 */
public interface PageManager {

	/**
	 * Fills the manager from the session's tour context.
	 */
	void load(Session session);

	/**
	 * Retourne l'identifiant de la page de l'autopoint
	 */
	String pageOf(String itemId);

	/**
	 * Permet de déterminer si un autopoint doit être affiché dans les visits
	 * pages
	 */
	boolean isAllowed(String itemId, Session session);

	/**
	 * Renvoi l'identifiant de la liste des pages de visits
	 */
	String getListName();

	/**
	 * Retourne le label associé à la page du proposid passé en paramètre
	 */
	String getLabel(String proposId);

	/**
	 * Retourne la géométrie associée à la page de proposId. Si le tracker
	 * situe l'utilisateur dans l'emprise de cette page, la géométrie contient
	 * sa position et soit le 1er autopoint de la page, soit l'autopoint qui
	 * suit celui indiqué. Sinon renvoi la géométrie de la page.
	 *
	 * @param defaultAdjacent
	 *            : renvoyé si aucun proposId n'est indiqué
	 */
	Geometry getAdjacent(
			LocationTracker tracker, String proposId,
			String previous, Geometry defaultAdjacent
	);

	/**
	 * Permet de savoir si plusieurs pages existent
	 */
	boolean hasMultiplePages();

	/**
	 *  Retourne les pages de visits
	 */
	String[] getPages();

	/**
	 * Retourne le numéro associé à l'autopoint dans sa page de visits
	 */
	String getIndex(String itemId, Session session);

	/**
	 * Retourne le nom associé à la page passe en param,
	 * ce nom correspond au titre de la page
	 */
	String getTitle(String pageId);

}
