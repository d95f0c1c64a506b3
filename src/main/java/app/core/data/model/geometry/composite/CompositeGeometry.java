/*
 * A type-7 geometry that owns its parts list, so each part added through that list widens this
 * geometry's box.
 */
package app.core.data.model.geometry.composite;

import app.core.data.model.geometry.Geometry;
import app.core.data.model.geometry.GeometryList;

/**
 * A geometry made of parts; its box takes them all in.
 */
public class CompositeGeometry extends Geometry {

    private final GeometryList parts = new GeometryList(this);

    @Override
    public int getType() {
        return 7;
    }

    public GeometryList getParts() {
        return parts;
    }
}
