/*
 * Opens the data directory as a ContentPackage and wraps it in an ItemSource with the given name,
 * filter and language; indexPath is not used.
 */
package c.a.o.i.b.m.c;

import app.core.data.tour.ContentPackage;
import app.core.data.tour.TourException;
import app.core.server.item.layer.ItemLookup;

import c.a.o.i.b.ItemProvider;
import c.a.o.i.b.ItemSource;
import c.a.o.i.b.LanguageParam;

import core.platform.server.ServiceException;

import java.io.File;

/**
 * Makes a POI source over the content package in the data directory.
 */
public class DefaultSourceFactory implements ItemProvider {

    @Override
    public ItemSource createSource(String name, String dataPath, String indexPath, ItemLookup filter, LanguageParam language) {
        try {
            return new ItemSource(name, new ContentPackage(new File(dataPath)), filter, language);
        } catch (TourException e) {
            // TourException is checked, so it is rethrown as a ServiceException that keeps the
            // cause and names the data path.
            throw new ServiceException("no POI source in " + dataPath, e);
        }
    }
}
