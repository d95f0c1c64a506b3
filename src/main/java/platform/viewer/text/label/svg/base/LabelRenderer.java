/*
 * A route renderer that draws every POI of a result set as an icon plus a label, each inside a
 * group that the subclass opens and buildLabel closes. renderDetails only loops over renderDetail.
 * Icon choice, the visibility test and centring happen here, while the group and label markup come
 * from the subclass.
 */
package platform.viewer.text.label.svg.base;

import app.core.Session;
import app.core.platform.content.item.geo.Bounds;
import app.core.server.item.result.ResultSet;
import app.core.tour.model.PoiDetails;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.thumb.router.RouteHandler;
import platform.core.assets.Repository;
import platform.core.ui.map.MapProjection;
import platform.core.ui.map.cluster.Clusterer;

/**
 * Draws each POI of a route as a group: the icon of its category and its label.
 */
public abstract class LabelRenderer extends RouteHandler {

    public LabelRenderer(Clusterer clusterer, Repository repository, Session session, ResourceProvider resources) {
        super(clusterer, repository, session, resources);
    }

    /**
     * Opens the group of one POI.
     */
    public abstract void openGroup(StringBuffer svg);

    /**
     * The icon's drawing followed by the label of the POI id at x, y (view pixels), closing the
     * group.
     */
    public abstract String buildLabel(String icon, String id, long x, long y);

    @Override
    public void renderDetails(int poiCatId, ResultSet details, StringBuffer svg, MapProjection projection,
            ObjectList info) {
        for (int i = 0; i < details.size(); i++) {
            renderDetail(details.get(i), svg, projection, info);
        }
    }

    /**
     * A POI without location, or outside the view, is not drawn.
     */
    @Override
    public void renderDetail(PoiDetails detail, StringBuffer svg, MapProjection projection, ObjectList info) {
        Bounds at = detail.getBounds();
        // hasLocation is checked before the bounds are used; only the box's min corner is tested,
        // and it serves as the POI's position.
        if (!detail.hasLocation() || !projection.contains(at.getMinX(), at.getMinY())) {
            return;
        }
        double[] point = projection.project(at.getMinX(), at.getMinY());
        // Rounded once, so the icon offset and the label share the same pixel.
        long x = Math.round(point[0]);
        long y = Math.round(point[1]);
        // The same fallback as BaseRouteRenderer.selectIcon: cat.<id> first, then default.
        Repository.Icon icon = iconRepository.getIcon("cat." + detail.getCategoryId());
        icon = icon == null ? iconRepository.getIcon("default") : icon;
        openGroup(svg);
        // Centres the icon on the point, e.g. x = 450 with width 32 gives 434; the use element
        // refers by "#" to the element whose id is the category id, in the same SVG document.
        svg.append(buildLabel("<use x='" + Math.round(x - icon.getWidth() * 0.5) + "' y='"
                + Math.round(y - icon.getHeight() * 0.5) + "' xlink:href='#" + detail.getCategoryId() + "'/>",
                detail.getId(), x, y));
    }
}
