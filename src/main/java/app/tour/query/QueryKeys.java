package app.tour.query;

/**
 * Parameters of an ItemQuery.
 */
public interface QueryKeys {

    /**
     * True: only the POIs that have a picture (a media in slot 1).
     */
    Object THUMBNAIL = "thumbnail";
}
