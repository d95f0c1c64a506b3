/*
 * Decides per category number whether a view shows a POI.
 */
package core.app.model;

/**
 * Which POI categories a view shows.
 */
public interface PoiFilter {

    boolean accepts(int category);
}
