/*
 * Gives access to the content's POIs by id, either as items or as details. It also runs item
 * queries over them and hands out the layer lookup that maps layer codes to layers.
 */
package app.core.data.tour;

import app.core.server.item.layer.ItemLookup;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.query.ItemQuery;
import app.core.server.item.result.ResultSet;
import app.core.tour.model.PoiDetails;

/**
 * The tours and POIs of the content.
 */
public interface TourContext {

    /**
     * Throws for an unknown id.
     */
    PoiItem getPoi(String id) throws TourException;

    /**
     * Throws for an unknown id.
     */
    PoiDetails getDetails(String id) throws TourException;

    ResultSet query(ItemQuery query) throws TourException;

    ItemLookup getLayers();
}
