package app.geometry.distance;

import app.geometry.DistanceFunction;
import app.geometry.PlanarDistance;
import app.core.data.tour.TourContext;
import app.core.tour.model.PoiDetails;
import app.core.platform.content.item.geo.Bounds;
import app.core.data.model.geometry.Geometry;
import app.model.poi.shape.LinearRing;
import app.core.data.model.geometry.Point;
import app.model.poi.shape.PointList;
import app.model.poi.shape.PointListGeometry;
import app.model.poi.shape.PointSequence;
import app.model.poi.shape.Polygon;
import app.model.poi.shape.Polyline;

/**
 * A wrapper for a DistanceFunction, to stop distance calculation as soon as a threshold
 * is reached and take advantage of the spatial search bounding box to return a <em>good</em>
 * approximation of distance, compromise between efficiency and accuracy.
 */
public class ThresholdDistance implements DistanceFunction, DistanceSource {
    public DistanceFunction delegate; // delegate for real distance computation
    public float pointX; // search point x
    public float pointY; // search point y
    public float threshold; // threshold value
    public float thresholdSquared; // threshold value squared

    /**
     * Default constructor using the PlanarDistance
     */
    public ThresholdDistance() {
        this.delegate = new PlanarDistance();
    }

    /**
     * Constructor that specifies the distance function to use
     *
     * @param delegate delegate distance function to use
     */
    public ThresholdDistance(DistanceFunction delegate) {
        this.delegate = delegate;
    }

    /**
     * Compute delegate distance.
     *
     * @param x x coord for point to compute the distance to
     * @param y y coord for point to compute the distance to
     * @return distance from the search point.
     */
    public float distance(float x, float y) {
        return this.delegate.distance(x, y);
    }

    /**
     * Must be called before any distance query: it sets the search point and threshold here and
     * forwards the same values to the delegate, so both measure from one point.
     */
    public void configure(float x, float y, float threshold) {
        this.pointX = x;
        this.pointY = y;
        this.threshold = threshold;
        this.thresholdSquared = threshold * threshold;
        this.delegate.configure(x, y, threshold);
    }

    /**
     * Compute the distance in the case of a bounding box or ellipsis:
     * we will compute the distance to the center of the box, or the center of the ellipse.
     *
     * @param boundingBox the Envelope describing the ellipse
     * @return the computed distance
     */
    public final double centerDistance(Bounds boundingBox) {
        // Midpoint of each axis, e.g. minX 2 and maxX 6 give x 4.
        float x = boundingBox.getMinX() + (boundingBox.getMaxX()
                - boundingBox.getMinX()) / 2;
        float y = boundingBox.getMinY() + (boundingBox.getMaxY()
                - boundingBox.getMinY()) / 2;
        return this.delegate.distance(x, y);
    }

    /**
     * Compute the shortest distance from the search center to a PointList, based on vertices,
     * not taking fill or lines into account. i.e. this can return a very bad approximation, but
     * it will be a very bad approximation of a distance to the geometry, in the acceptable order
     * of magnitude.
     *
     * @param pl a PointList to find the distance to
     * @return the computed distance
     */
    public final double minVertexDistance(PointList pl) {
        // An empty list leaves this value, so callers get Double.MAX_VALUE rather than 0.
        double res = Double.MAX_VALUE; // default is the highest value
        double dist = 0; // value distance for the current point in iteration
        for (int i = 0; i < pl.size(); i++) {
            dist = this.delegate.distance(pl.getX(i), pl.getY(i));
            if (dist < res) {
                res = dist;
            }
        }
        return res;
    }

    /**
     * Compute the distance from the search point to a polygon ring.
     * If the search point lies inside the ring, distance is 0, if not
     * the shortest distance to the ring vertices is used.
     *
     * @param p the LinearRing describing the polygon to compute the distance to
     * @return the computed distance
     */
    public final double polygonDistance(LinearRing p) {
        // crossing test of the integer search point against the ring edges
        int n = p.size(), i1, i2;
        int windingNumber = 0;
        // The crossing test runs on truncated integer coordinates, e.g. 3.7 becomes 3 and -0.5
        // becomes 0, for the search point and every vertex alike.
        int ix = (int) this.pointX, iy = (int) this.pointY;

        // skip the leading vertices lying on the search point row
        for (i1 = 0; i1 < n && iy == (int) p.getY(i1); ++i1) ;

        // Row of the vertex before an edge that ends on the search row at or right of the point;
        // the next edge compares it to its own far end to tell a crossing from a touch.
        int max = 0;
        int dx, dy, x, y;
        float t;
        for (int i = 0; i < n; ++i, i1 = i2) {
            i2 = (i1 + 1) % n;
            dx = (int) (p.getX(i2) - p.getX(i1));
            dy = (int) (p.getY(i2) - p.getY(i1));
            // Horizontal edges never cross the search row, and skipping them keeps dy non-zero for
            // the division below.
            if (dy == 0) {
                continue;
            }

            x = ix - (int) p.getX(i1);
            y = iy - (int) p.getY(i1);

            if ((int) p.getY(i2) == iy && (int) p.getX(i2) >= ix) {
                max = (int) p.getY(i1);
            }
            if ((int) p.getY(i1) == iy && (int) p.getX(i1) >= ix) {
                boolean ascended = (max > iy);
                boolean nextAbove = ((int) p.getY(i2) > iy);
                if (ascended != nextAbove) {
                    --windingNumber;
                }
            }
            // Fraction along the edge where it reaches the search row, e.g. y 2 and dy 4 give t
            // 0.5.
            t = (float) y / dy;

            // Counts the edge only when the crossing lies within the edge and at or right of the
            // search point.
            if (t >= 0 && t <= 1 && t * dx >= x) {
                ++windingNumber;
            }
        }

        // An odd crossing count means the point is inside the ring.
        if (windingNumber % 2 != 0) {
            // we are inside the polygon, distance is 0!
            return 0.0;
        } else {
            // compute min distance based on vertices.
            return minVertexDistance(p);
        }
    }

    /**
     * Compute the distance to a Polygon that may contain interior rings.
     * <p/>
     * If the exterior ring does not contain the search point, its distance is returned.
     * If the search point lies inside an interior ring (a hole), the distance to the vertices
     * of that ring is returned, otherwise 0.
     *
     * @param p the Polygon that could contain interior rings to seek the distance to
     * @return the distance
     */
    public final double multiPolygonDistance(Polygon p) {
        double dist, dist2;
        // first check if there is a intersection with first polygon (external ring)
        dist = this.polygonDistance(p.getExterior());
        // A positive distance means the point is outside the exterior ring, so holes cannot
        // matter.
        if (dist > 0.0) {
            return dist;
        }
        // check maybe an intersection with one of the inner rings:
        for (int i = 0; i < p.getInteriorCount(); i++) {
            LinearRing ring = p.getInterior(i);
            // The envelope test is a cheap filter before the full crossing test on the hole.
            if (containsPoint(ring.getEnvelope())) {
                // if center is inside the inner ring, return the distance to that ring's vertices
                dist2 = this.polygonDistance(ring);
                if (dist2 == 0) {
                    // Inside a hole the point is outside the polygon's area, so the hole's
                    // vertices give the distance.
                    return this.minVertexDistance(ring);
                }
            }
        }
        return 0.0;
    }

    /**
     * Main method to compute a POI distance from the search reference point.
     * Results beyond the threshold are reported as -1.
     *
     * @param qo    the POI to compute distance to
     * @param store the store holding the POI geometries
     * @return distance between the POI and the reference point, or -1.
     */
    public float computeDistance(PoiDetails qo, TourContext store) {
        // Stays -1 when the POI is invalid, has no envelope, or an exception occurs before a value
        // is set.
        double res = -1.0;
        try {
            if (qo.hasLocation() && qo.getBounds() != null) {
                Bounds e = qo.getBounds();
                // A zero-size envelope is a single point and needs no geometry lookup.
                if (e.getMinX() == e.getMaxX() && e.getMinY() == e.getMaxY()) {
                    // simple punctual mode:
                    res = this.delegate.distance(e.getMinX(), e.getMinY());
                } else if (e.getMinX() == 0 && e.getMaxX() == 1.0f && e.getMinY() == 0 && e.getMaxY() == 1.0f) {
                    // default bounding box for ellipsis
                    res = 0;
                } else if (this.isBeyondThreshold(e)) {
                    // One past the threshold so the final check turns it into -1.
                    res = this.threshold + 1.0f;
                } else {
                    // must guess some of the boundingbox based on contained geometry:
                    Geometry g = store.getPoi(qo.getId()).getGeometry();
                    // Type codes select how the stored geometry is cast; 7 and 8 are not measured
                    // and return -1 directly.
                    if (g.getType() == 6) {
                        // polyline: shortest positive distance to its vertices
                        PointSequence pl = (Polyline) g;
                        double d;
                        res = -1;
                        for (int i = 0; i < pl.getPointCount(); i++) {
                            Point v = pl.getVertex(i);
                            // The first vertex is taken as is, even 0 or -1; later vertices
                            // replace it only with a positive, smaller value, or when res is still
                            // negative.
                            if (i == 0) {
                                res = this.distance(v.getX(), v.getY());
                            } else {
                                d = this.distance(v.getX(), v.getY());
                                if (d > 0 && (res < 0 || d < res)) {
                                    res = d;
                                }
                            }
                        }
                    } else if (g.getType() == 7 || g.getType() == 8) {
                        // too complex, don't care
                        return -1;
                    } else if (g.getType() == 1) {
                        // point list: shortest positive distance to its points
                        PointList pl = (PointListGeometry) g;
                        double d;
                        res = -1;
                        for (int i = 0; i < pl.size(); i++) {
                            if (i == 0) {
                                res = this.delegate.distance(pl.getX(0), pl.getY(0));
                            } else {
                                d = this.delegate.distance(pl.getX(i), pl.getY(i));
                                if (d > 0 && (res < 0 || d < res)) {
                                    res = d;
                                }
                            }
                        }
                    } else if (g.getType() == 3) {
                        Polygon p = (Polygon) g;
                        // if the search point is inside the POI envelope, interior rings are taken into account
                        if (containsPoint(e)) {
                            res = this.multiPolygonDistance(p);
                        } else {
                            res = this.polygonDistance(p.getExterior());
                        }
                    } else if (g.getType() == 1) {
                        res = this.minVertexDistance((PointList)g);
                    } else {
                        // must be a bounding rectangle, ellipsis or unknown in fact, so use simple boundingbox center:
                        res = this.centerDistance(e);
                    }
                }
            }
        } catch (Exception ex) {
            // Errors are only printed; res keeps whatever value it had when the exception was
            // thrown.
            ex.printStackTrace(System.err);
        }
        // Anything beyond the threshold is reported as -1.
        if (res > this.threshold) {
            return -1.0f;
        } else {
            return (float)res;
        }
    }

    /**
     * Check if the search point is inside a given rectangle.
     *
     * @param rect Envelope to check
     * @return True if the search point is inside the envelope
     */
    public final boolean containsPoint(Bounds rect) {
        // Bounds are inclusive, so a point on an edge counts as inside.
        if (rect.getMinX() <= this.pointX && this.pointX <= rect.getMaxX() && rect.getMinY() <= this.pointY && this.pointY <= rect.getMaxY()) {
            return true;
        }
        return false;
    }

    /**
     * Test if the envelope is outside (in any directions) of more than "threshold"
     * <p/>
     * <code> outside of the rectangle in x and y direction
     * |______|
     * |  ____|
     * | |
     * |_|</code>
     *
     * @param rect the envelope to test
     * @return true if the envelope is farther than the threshold
     */
    public final boolean isBeyondThreshold(Bounds rect) {
        // first point of the rectangle
        if (this.pointX <= rect.getMinX() && this.pointY <= rect.getMinY() && this.delegate.distance(rect.getMinX(), rect.getMinY()) > this.threshold) {
            // Each corner test applies only when the point lies diagonally past that corner, where
            // the corner is the nearest point of the envelope.
            return true;
        }
        // second point of the rectangle (minX, maxY)
        if (this.pointX <= rect.getMinX() && this.pointY >= rect.getMaxY() && this.delegate.distance(rect.getMinX(), rect.getMaxY()) > this.threshold) {
            return true;
        }
        // third point of the rectangle (maxX, maxY)
        if (this.pointX >= rect.getMaxX() && this.pointY >= rect.getMaxY() && this.delegate.distance(rect.getMaxX(), rect.getMaxY()) > this.threshold) {
            return true;
        }
        // fourth point of the rectangle (maxX, minY)
        if (this.pointX >= rect.getMaxX() && this.pointY <= rect.getMinY() && this.delegate.distance(rect.getMaxX(), rect.getMinY()) > this.threshold) {
            return true;
        }

        // search point above or below the rectangle
        if (rect.getMinX() <= this.pointX && this.pointX <= rect.getMaxX()) {
            // Within the x span the vertical gap alone is the distance to the envelope.
            if (this.pointY <= rect.getMinY() && rect.getMinY() - this.pointY > this.threshold) {
                return true;
            } else if (this.pointY >= rect.getMaxY() && this.pointY - rect.getMaxY() > this.threshold) {
                return true;
            }
        } else if (rect.getMinY() <= this.pointY && this.pointY <= rect.getMaxY()) {
            // search point left or right of the rectangle
            if (this.pointX <= rect.getMinX() && rect.getMinX() - this.pointX > this.threshold) {
                return true;
            } else if (this.pointX >= rect.getMaxX() && this.pointX - rect.getMaxX() > this.threshold) {
                return true;
            }
        }
        // False when the point is inside, or when no test shows it beyond the threshold.
        return false;
    }
}
