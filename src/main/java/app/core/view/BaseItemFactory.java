package app.core.view;

import app.resources.ItemFactory;

/**
 * Base of the item factories that build a page from a POI.
 */
public abstract class BaseItemFactory implements ItemFactory {
}
