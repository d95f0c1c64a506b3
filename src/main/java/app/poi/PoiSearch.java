package app.poi;

import app.core.Session;
import app.core.data.tour.TourContext;

/**
 * Interface of controllers for POI searches.
 * @see app.render.SearchResultRenderer
 */
public interface PoiSearch {
  /**
   * Gets the search engine for the current POI search or <code>null</code>.
   * @return The search engine for the current POI search or <code>null</code>.
   */
  public TourContext getSearchEngine();

  /**
   * Starts the search from the given POI record.
   * @param session The user session.
   * @param poiId The ID of the start POI record.
   */
  public void search(Session session, String poiId);

  /**
   * Resets the POI search. Calling {@link #getSearchEngine()} after a
   * reset will return <code>null</code>.
   */
  public void reset();

}
