/*
 * A list of geometry parts tied to an owner box: addPoint and addGeometry append a part and widen
 * the owner to include it.
 */
package app.core.data.model.geometry;

import app.core.platform.content.item.geo.Bounds;

import java.util.ArrayList;

/**
 * The parts of a composite geometry; each part added grows the owner's box.
 */
public class GeometryList extends ArrayList<Geometry> {

    private final Bounds owner;

    public GeometryList(Bounds owner) {
        this.owner = owner;
    }

    public void addPoint(Point point) {
        addGeometry(point);
    }

    public void addGeometry(Geometry geometry) {
        add(geometry);
        // Only these methods grow the owner; the inherited add leaves its box unchanged, and
        // removing parts never shrinks it.
        owner.include(geometry);
    }
}
