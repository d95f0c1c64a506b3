/*
 * Writes one SVG polyline per visible POI. For a MultiPoint the line runs through every point; for
 * any other geometry it is a closed five-point outline of the bounding box. appendPoint is the
 * shared primitive, also used for RouteLayer's line, and writes rounded pixel pairs, each followed
 * by a space.
 */
package platform.viewer.map.svg;

import app.core.Session;
import app.core.data.item.geometry.MultiPoint;
import app.core.data.model.geometry.Geometry;
import app.core.server.item.poi.PoiItem;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import platform.core.ui.map.MapProjection;
import platform.core.ui.map.cluster.Clusterer;
import platform.core.ui.map.render.PoiRenderer;

/**
 * Draws a POI as a line: through the points of a point list, else around its box.
 */
public class LineRenderer implements PoiRenderer {

    public LineRenderer(String appName, Clusterer clusterer, Session session, ResourceProvider resources) {
    }

    @Override
    public void render(PoiItem poi, int catId, StringBuffer svg, MapProjection projection, ObjectList info) {
        Geometry geometry = poi.getGeometry();
        // The geometry is tested as a box, so an off-view POI is skipped before any text is
        // written.
        if (!projection.isVisible(geometry)) {
            return;
        }
        svg.append("<polyline points='");
        if (geometry instanceof MultiPoint) {
            MultiPoint points = (MultiPoint) geometry;
            for (int i = 0; i < points.size(); i++) {
                appendPoint(svg, projection, points.getPoint(i).getX(), points.getPoint(i).getY());
            }
        } else {
            // The outline runs min-min, max-min, max-max, min-max and back to the start, which
            // closes the rectangle.
            appendPoint(svg, projection, geometry.getMinX(), geometry.getMinY());
            appendPoint(svg, projection, geometry.getMaxX(), geometry.getMinY());
            appendPoint(svg, projection, geometry.getMaxX(), geometry.getMaxY());
            appendPoint(svg, projection, geometry.getMinX(), geometry.getMaxY());
            appendPoint(svg, projection, geometry.getMinX(), geometry.getMinY());
        }
        // Removes the trailing space left by the last appendPoint call.
        svg.setLength(svg.length() - 1);
        svg.append("' style='fill:none;stroke:black;stroke-width:3'/>");
    }

    /**
     * Appends "x,y " in view pixels.
     */
    public static void appendPoint(StringBuffer svg, MapProjection projection, double x, double y) {
        double[] point = projection.project(x, y);
        // Math.round yields longs, so e.g. (450.4, 349.6) is written as "450,350 ".
        svg.append(Math.round(point[0])).append(',').append(Math.round(point[1])).append(' ');
    }
}
