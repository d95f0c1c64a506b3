/*
 * One method exposing the TourContext that a search runs on.
 */
package c.a.o.p;

import app.core.data.tour.TourContext;

/**
 * A POI search service: the engine that its searches run on.
 */
public interface SearchService {

    TourContext getTourContext();
}
