/*
 * Describes one content layer. Its code, parent code, type codes and group ids are fixed at
 * construction; groups and slot roles are filled in afterwards through putGroup and putSlot. Both
 * maps use composed string keys, so a lookup finds a value only with exactly the numbers it was
 * stored with.
 */
package app.core.server.item.layer;

import app.core.platform.data.layer.LayerGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * A layer of the content: the type codes of its POIs (the first one is the item id that renders
 * them), its parent layer, its groups, and where the roles of each type are found in a POI's
 * slots ("c" content, "r" reference list, "p" parameter list).
 */
public class MapLayers {

    private final int code;
    private final int parent;
    private final int[] types;
    private final int[] groupIds;
    private final Map<String, LayerGroup> groups = new HashMap<>();
    private final Map<String, Integer> roles = new HashMap<>();

    public MapLayers(int code, int parent, int[] types, int[] groupIds) {
        this.code = code;
        this.parent = parent;
        // The arrays are stored and later returned as given, so changes a caller makes to them
        // show in this layer.
        this.types = types;
        this.groupIds = groupIds;
    }

    public int getCode() {
        return code;
    }

    /**
     * The parent layer's code; 0 for none.
     */
    public int getParent() {
        return parent;
    }

    public int[] getTypes() {
        return types;
    }

    public int[] getGroupIds() {
        return groupIds;
    }

    public LayerGroup getGroup(int id, int level) {
        // The key joins id and level with a dot, so id 3 at level 2 is stored under 3.2; a pair
        // never stored gives null.
        return groups.get(id + "." + level);
    }

    public void putGroup(int id, int level, LayerGroup group) {
        groups.put(id + "." + level, group);
    }

    /**
     * The slot of the given kind ('c', 'r' or 'p') where a POI of this layer keeps the role of
     * type; -1 when it has none.
     */
    public int getSlot(char kind, int type, int role) {
        // The empty string turns kind into a string before the numbers are joined, since a char
        // plus an int would otherwise be summed as numbers; kind r, type 4, role 1 uses the key
        // r4.1.
        Integer slot = roles.get(kind + "" + type + "." + role);
        return slot == null ? -1 : slot;
    }

    public void putSlot(char kind, int type, int role, int slot) {
        // A second put for the same kind, type and role replaces the earlier slot.
        roles.put(kind + "" + type + "." + role, slot);
    }
}
