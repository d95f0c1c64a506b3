/*
 * Plug-in that loads the content package from the environment's data directory when the engine
 * starts. The same package object goes into both the registry and the session under TOUR_CONTEXT;
 * a new POI index is registered under TOUR, and the map is installed last. A missing package or
 * map becomes an unchecked ServiceException, so the engine's start fails.
 */
package core.platform.data.tours.setup.plugins;

import app.core.AppEnvironment;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.data.tour.ContentPackage;
import app.core.data.tour.TourException;
import app.core.map.MapTools;

import c.a.o.i.b.PoiIndex;

import core.platform.server.ServiceException;

import d.a.Plugin;
import d.a.PluginContext;

import java.io.File;

/**
 * Reads the tours and POIs of the content package in the data directory, and puts them in the
 * registry and the session under ServiceKeys.TOUR_CONTEXT; registers the POI search engine
 * (ServiceKeys.TOUR) that PoiInitializer readies, and the map of the content (MapTools).
 */
public class ToursPlugin implements Plugin {

    @Override
    public void onInit(PluginContext context) {
        Session session = (Session) context.getRegistry().get(ServiceKeys.SESSION);
        AppEnvironment environment = (AppEnvironment) session.get(ServiceKeys.ENVIRONMENT);
        ContentPackage tours;
        try {
            // The directory must hold a readable content package; a TourException is wrapped with
            // the directory's path.
            tours = new ContentPackage(new File(environment.getDataDirectory()));
        } catch (TourException e) {
            throw new ServiceException("no content in " + environment.getDataDirectory(), e);
        }
        // The same object goes into both stores, so code reading either one sees the same tours.
        context.getRegistry().put(ServiceKeys.TOUR_CONTEXT, tours);
        session.put(ServiceKeys.TOUR_CONTEXT, tours);
        // Registered as a new, empty index.
        context.getRegistry().put(ServiceKeys.TOUR, new PoiIndex());
        try {
            // Runs last, after the content is in both stores.
            MapTools.install(context.getRegistry(), session);
        } catch (TourException e) {
            throw new ServiceException("no map in " + environment.getDataDirectory(), e);
        }
    }
}
