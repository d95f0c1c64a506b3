/*
 * A base for route renderers that adds icon choice and a clustering rule to RouteHandler, while
 * subclasses draw the selection circle. The clusterer, repository, session and resources all go
 * straight to RouteHandler's constructor.
 */
package platform.viewer.map.svg;

import app.core.Session;
import app.core.tour.model.PoiDetails;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.thumb.router.RouteHandler;
import platform.core.assets.Repository;
import platform.core.ui.map.MapProjection;
import platform.core.ui.map.cluster.Clusterer;
import platform.core.ui.map.items.MapItem;

/**
 * Base of the renderers that draw a route's POIs as icons.
 */
public abstract class BaseRouteRenderer extends RouteHandler {

    public BaseRouteRenderer(Clusterer clusterer, Repository repository, Session session, ResourceProvider resources) {
        super(clusterer, repository, session, resources);
    }

    /**
     * Draws the circle marking the selected POI around point.
     */
    public abstract void appendSelectionCircle(Repository.Icon icon, double[] point, StringBuffer svg);

    /**
     * The icon of the category ("cat.&lt;id&gt;"), else the "default" icon.
     */
    public Repository.Icon selectIcon(int poiCatId, MapProjection projection, PoiDetails poi, ObjectList info) {
        // E.g. category 4 looks for cat.4.png and then default.png, and gives null when neither
        // exists.
        Repository.Icon icon = iconRepository.getIcon("cat." + poiCatId);
        return icon == null ? iconRepository.getIcon("default") : icon;
    }

    /**
     * Icons may be spread out when they overlap unless the map shows numbers.
     */
    public boolean clustersCategory(int poiCatId, String numbering) {
        // Only the numbering mode decides, by the same rule as BasePoiRenderer.usesClustering,
        // whatever the category.
        return MapItem.DEFAULT_NUMBERING.equals(numbering);
    }
}
