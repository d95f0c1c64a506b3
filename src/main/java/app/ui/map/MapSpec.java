/*
 * Immutable page request naming a map view and a layer, with an optional scale where -1 marks that
 * none was asked for.
 */
package app.ui.map;

import app.model.PageRequest;

/**
 * A request for a map page: the key of its view (cm.svg?MVD_ID=), the layer asked for and the
 * scale (map units per pixel) asked for, -1 for none.
 */
public class MapSpec implements PageRequest {

    private final String movieId;
    private final String layer;
    private final float mpp;

    public MapSpec(String movieId, String layer) {
        this(movieId, layer, -1.0F);
    }

    public MapSpec(String movieId, String layer, float mpp) {
        this.movieId = movieId;
        this.layer = layer;
        this.mpp = mpp;
    }

    public String getMovieId() {
        return movieId;
    }

    public String getLayer() {
        return layer;
    }

    /**
     * Null when no scale was asked for.
     */
    public Object getMpp() {
        // The value is boxed so null can mean no scale; a real scale of exactly -1 cannot be
        // expressed and reads back as null.
        return mpp == -1.0F ? null : Float.valueOf(mpp);
    }
}
