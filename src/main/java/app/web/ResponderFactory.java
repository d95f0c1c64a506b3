/*
 * Builds a new PageChangeResolver on each call, passing the delayed flag through; KEY is created
 * once, when the class loads.
 */
package app.web;

import app.core.util.KeyGenerator;
import app.page.PageChangeResolver;
import app.resources.ItemFactory;

/**
 * Makes the item factory that answers a forward: it sends the player to the forward's URL.
 */
public class ResponderFactory {

    public static final Object KEY = KeyGenerator.newKey();

    public ItemFactory create(boolean delayed) {
        return new PageChangeResolver(delayed);
    }
}
