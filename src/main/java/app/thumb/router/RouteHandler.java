/*
 * Abstract base for route renderers: it holds the clusterer and icon repository given at
 * construction, and receives the POI store and single-POI renderers later through attach.
 * Subclasses write SVG into the caller's StringBuffer, either for a whole ResultSet or for one
 * POI, so attach has to run before any drawing that reads poiStore or rendererFactory.
 */
package app.thumb.router;

import app.core.Session;
import app.core.data.tour.TourContext;
import app.core.server.item.result.ResultSet;
import app.core.tour.model.PoiDetails;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.resources.item.provider.ItemResolver;
import platform.core.assets.Repository;
import platform.core.ui.map.MapProjection;
import platform.core.ui.map.cluster.Clusterer;

/**
 * Draws the POIs of a route (a tour's steps) into an SVG drawing, with the icons of a repository.
 */
public abstract class RouteHandler {

    public Clusterer spreadClusterer;
    public Repository iconRepository;
    /**
     * Where the full POIs are read; null until attached.
     */
    public TourContext poiStore;
    /**
     * The renderers of single POIs; null until attached.
     */
    public ItemResolver rendererFactory;

    /**
     * session and resources are accepted but not stored here.
     */
    public RouteHandler(Clusterer clusterer, Repository repository, Session session, ResourceProvider resources) {
        spreadClusterer = clusterer;
        iconRepository = repository;
    }

    /**
     * The fields are public and unsynchronized; attach just overwrites both, and passing nulls
     * returns them to the unattached state.
     */
    public void attach(TourContext store, ItemResolver renderers) {
        poiStore = store;
        rendererFactory = renderers;
    }

    /**
     * Draws the route's POIs as the category poiCatId.
     */
    public abstract void renderDetails(int poiCatId, ResultSet details, StringBuffer svg, MapProjection projection,
            ObjectList info);

    /**
     * Draws one POI of the route.
     */
    public abstract void renderDetail(PoiDetails detail, StringBuffer svg, MapProjection projection, ObjectList info);
}
