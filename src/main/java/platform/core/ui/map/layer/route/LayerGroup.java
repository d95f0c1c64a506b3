/*
 * The list of shown layers, in which every method locks the group; getLayers returns a copy, so
 * callers can iterate while other threads add layers.
 */
package platform.core.ui.map.layer.route;

import platform.core.ui.map.Layer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The layers a map shows.
 */
public class LayerGroup {

    private final List<Layer> layers = new ArrayList<>();

    public synchronized Collection getLayers() {
        return new ArrayList<>(layers);
    }

    /**
     * Duplicates are kept; contains only needs one of them to match.
     */
    public synchronized void add(Layer layer) {
        layers.add(layer);
    }

    /**
     * Whether a layer of that name is shown.
     */
    public synchronized boolean contains(String name) {
        // A linear scan comparing names, so which Layer object was added does not matter.
        for (Layer layer : layers) {
            if (layer.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
