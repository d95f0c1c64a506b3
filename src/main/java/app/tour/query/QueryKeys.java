package app.tour.query;

/**
 * Parameters of an ItemQuery.
 */
public interface QueryKeys {

    /**
     * True: only the POIs that have a picture: a media in the slideshow slot of their layer's first
     * type (DiaporamaHelper.mapTypeToCode), where the thumbnail cache reads it.
     */
    Object THUMBNAIL = "thumbnail";
}
