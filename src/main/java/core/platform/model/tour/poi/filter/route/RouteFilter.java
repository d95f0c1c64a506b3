/*
 * POI source limited to POIs that belong to a tour, on top of the base source's own filtering, and
 * reading the content package at dataPath.
 */
package core.platform.model.tour.poi.filter.route;

import app.core.data.tour.ContentPackage;
import app.core.data.tour.TourException;
import app.core.server.item.layer.ItemLookup;
import app.core.server.item.poi.PoiItem;
import app.core.tour.model.PoiDetails;

import c.a.o.i.b.ItemProvider;
import c.a.o.i.b.ItemSource;
import c.a.o.i.b.LanguageParam;

import core.platform.server.ServiceException;

import java.io.File;

/**
 * The POI source of the tours: the POIs that lie on a tour, of the layers the filter lists.
 */
public class RouteFilter implements ItemProvider {

    /**
     * Every named environment holds tours.
     */
    public static boolean isSupported(String environmentName) {
        // Only null and "" are refused; a name made of spaces counts as supported.
        return environmentName != null && environmentName.length() != 0;
    }

    @Override
    public ItemSource createSource(String name, String dataPath, String indexPath, ItemLookup filter, LanguageParam language) {
        try {
            // The package is read once, when the source is created.
            return new ItemSource(name, new ContentPackage(new File(dataPath)), filter, language) {
                @Override
                protected boolean inSource(PoiDetails details) {
                    // The base test runs first; a POI it accepts is still dropped when it has no
                    // tour id. details is cast to PoiItem, so it must be one.
                    return super.inSource(details) && ((PoiItem) details).getTourId() != null;
                }
            };
        } catch (TourException e) {
            // A path without a readable package becomes an unchecked ServiceException naming that
            // path.
            throw new ServiceException("no POI source in " + dataPath, e);
        }
    }
}
