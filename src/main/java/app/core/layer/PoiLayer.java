/*
 * Builds the layer's component by handing a page command for "getMapIFoiList", with its flag set,
 * to a PageChangeResolver created with false.
 */
package app.core.layer;

import app.core.view.PageCommand;
import app.model.PageRequest;
import app.page.PageChangeResolver;
import app.resources.Component;
import app.resources.ItemFactory;

/**
 * The layer of the player's POIs on the map (item 30): its POI, the map of the content, opens the
 * map of the POIs.
 */
public class PoiLayer implements ItemFactory {

    @Override
    public Component createComponent(PageRequest request, Tag tag) {
        return new PageChangeResolver(false).createComponent(new PageCommand.Params("getMapIFoiList", true), tag);
    }
}
