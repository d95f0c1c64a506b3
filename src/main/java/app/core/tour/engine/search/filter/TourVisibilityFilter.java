/*
 * Answers which POIs a filtered source shows, once by id and once by content index.
 */
package app.core.tour.engine.search.filter;

/**
 * Which POIs a filtered tour source shows: by id, and by their position in the content.
 */
public interface TourVisibilityFilter {

    boolean containsId(String id);

    boolean isVisible(int index);
}
