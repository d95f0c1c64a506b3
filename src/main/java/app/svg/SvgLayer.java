package app.svg;

import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import app.web.page.DiaporamaHelper;
import app.core.Session;
import platform.core.assets.Repository;
import app.core.data.tour.TourContext;
import app.resources.ResourceProvider;
import platform.core.ui.map.cluster.Clusterer;
import app.thumb.router.ImageRouter;
import platform.viewer.map.svg.LineRenderer;
import platform.viewer.text.label.svg.base.TextRenderer;

/**
 * classe maitresse de l'activité de rendu.
 */
public class SvgLayer extends ImageRouter {

	/**
	 * cree le moteur de rendu associé au différents type de rendu exigés par
	 * l'applications.
	 * @param baseRepository répertoire de stockage de resource native
	 * @param appName nom de l'application
	 * @param tourContext contexte de données
	 * @param clusterer moteur de clustering associé
	 * @param session la session paprika II
	 * @param resources le ResourceProvider unique
	 */
	public SvgLayer(Repository baseRepository, String appName,
					TourContext tourContext,Clusterer clusterer,Session session, ResourceProvider resources) {
		// The fourth renderer is chosen once, here: with numbers on the map, labels from the
		// PageManager stored under PageConstants.settings; otherwise itinerary icons.
		super(

			tourContext,
				new SvgPoiRenderer(clusterer,baseRepository,session,resources),
				new TextRenderer(appName,
						null, session, resources) ,
				new LineRenderer(
						appName, clusterer, session, resources) ,
				DiaporamaHelper.hasNumerosOnMap(session)?
						new SvgLabelRenderer(
						clusterer,
						baseRepository,
						session, resources,(PageManager) session.get(PageConstants.settings))
						:
						new SvgItineraryRenderer(
						clusterer,
						baseRepository,session, resources)
					);
	}
	
}
