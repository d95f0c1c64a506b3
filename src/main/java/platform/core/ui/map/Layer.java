/*
 * The base layer carries only a name, and LayerGroup.contains compares names, so two layers with
 * equal names count as the same shown layer.
 */
package platform.core.ui.map;

/**
 * A layer of the map, named by the template items that draw it; they draw only while their layer
 * is in the map's layer group.
 */
public class Layer {

    private final String name;

    public Layer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
