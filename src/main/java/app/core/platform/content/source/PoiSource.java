/*
 * Yields the POIs to show through a ResultIterator.
 */
package app.core.platform.content.source;

import app.tour.result.ResultIterator;

/**
 * A set of POIs to show.
 */
public interface PoiSource {

    ResultIterator iterator();
}
