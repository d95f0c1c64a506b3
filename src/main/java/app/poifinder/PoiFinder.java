/*
 * Declares the background task that pushes near POIs: it can be suspended and resumed, and takes
 * its list through setPois, whose entry 0 is the search POI's id, which DefaultPoiFinder skips.
 */
package app.poifinder;

import app.core.Session;

import java.util.List;

/**
 * The background work that pushes the POIs of the current search as the user comes near them.
 */
public interface PoiFinder extends Session.Task {

    void suspend();

    void resume();

    /**
     * The POIs to push: the id of the search POI, then the references of its list.
     */
    void setPois(List pois);

    /**
     * The settings of a PoiFinder.
     */
    interface Config {
    }
}
