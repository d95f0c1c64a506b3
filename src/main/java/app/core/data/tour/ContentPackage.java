/*
 * Loads a content package's content.json at construction into layers by code and POIs by id, both
 * kept in file order, then answers POI lookups, queries and category questions from memory. Layers
 * are read before items, and tour titles are copied onto POIs only once every item is in. The
 * class serves both as the TourContext and, through getLayers, as the ItemLookup, so the same maps
 * back both views.
 */
package app.core.data.tour;

import app.core.server.item.layer.ItemLookup;
import app.core.server.item.layer.MapLayers;
import app.core.platform.data.layer.LayerGroup;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.query.ItemQuery;
import app.core.server.item.result.ResultSet;
import app.core.tour.model.PoiDetails;
import app.tour.query.QueryKeys;
import app.web.page.DiaporamaHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tours and POIs of the content package, read from its file content.json (format in the
 * README): its "layers", each {code, parent, types, groups [{id, level, content}], roles
 * {"<c|r|p><type>.<role>": slot}}, and its "items" (PoiItem).
 */
public class ContentPackage implements TourContext, ItemLookup {

    public static final String FILE_NAME = "content.json";

    private final Map<Integer, MapLayers> layers = new LinkedHashMap<>();
    private final Map<String, PoiItem> items = new LinkedHashMap<>();

    public ContentPackage(File dataDirectory) throws TourException {
        File file = new File(dataDirectory, FILE_NAME);
        try {
            // The whole file is read and parsed at once as UTF-8; a missing file or bad JSON
            // becomes a TourException naming the file.
            JSONObject content = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONArray layerArray = content.getJSONArray("layers");
            for (int i = 0; i < layerArray.length(); i++) {
                readLayer(layerArray.getJSONObject(i));
            }
            JSONArray itemArray = content.getJSONArray("items");
            for (int i = 0; i < itemArray.length(); i++) {
                PoiItem item = new PoiItem(itemArray.getJSONObject(i), i);
                // A repeated id replaces the earlier item but keeps that item's first position in
                // the map's order.
                items.put(item.getId(), item);
            }
        } catch (IOException | JSONException e) {
            throw new TourException("cannot read " + file, e);
        }
        // Runs after all items are in, so a tour listed after its POIs is still found; an item
        // whose tour id matches no item is left untouched.
        for (PoiItem item : items.values()) {
            PoiItem tour = items.get(item.getTourId());
            if (tour != null) {
                item.setParcoursTitle(tour.getTitle());
            }
        }
    }

    private void readLayer(JSONObject json) throws JSONException {
        JSONArray groups = json.optJSONArray("groups");
        // The group id array is passed to MapLayers before the loop below fills its entries.
        int[] groupIds = new int[groups == null ? 0 : groups.length()];
        MapLayers layer = new MapLayers(json.getInt("code"), json.optInt("parent"), ints(json.optJSONArray("types")), groupIds);
        for (int i = 0; i < groupIds.length; i++) {
            JSONObject group = groups.getJSONObject(i);
            groupIds[i] = group.getInt("id");
            // level defaults to 1 when it is absent.
            layer.putGroup(groupIds[i], group.optInt("level", 1), new LayerGroup(group.getInt("content")));
        }
        JSONObject roles = json.optJSONObject("roles");
        for (Iterator<String> it = roles == null ? null : roles.keys(); it != null && it.hasNext();) {
            String key = it.next();
            // A key such as "c12.4" gives kind 'c', type 12 and role 4. A key without a dot, or
            // with non-digits, throws an unchecked exception that the constructor does not catch.
            String[] typeRole = key.substring(1).trim().split("\\.");
            layer.putSlot(key.charAt(0), Integer.parseInt(typeRole[0]), Integer.parseInt(typeRole[1]), roles.getInt(key));
        }
        // A repeated layer code replaces the earlier layer.
        layers.put(layer.getCode(), layer);
    }

    private static int[] ints(JSONArray array) throws JSONException {
        int[] values = new int[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }

    @Override
    public PoiItem getPoi(String id) throws TourException {
        return (PoiItem) getDetails(id);
    }

    @Override
    public PoiDetails getDetails(String id) throws TourException {
        PoiItem item = items.get(id);
        if (item == null) {
            throw new TourException("unknown POI " + id);
        }
        return item;
    }

    @Override
    public ResultSet query(ItemQuery query) {
        // Only a Boolean TRUE under THUMBNAIL requires a picture; any other value, or none, does
        // not.
        boolean withPicture = Boolean.TRUE.equals(query.params().get(QueryKeys.THUMBNAIL));
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem item : items.values()) {
            MapLayers layer = layers.get(item.getCode());
            // When a picture is required, an item also needs a known layer with at least one type
            // and a media at the code mapTypeToCode gives for the first type. Results keep file
            // order.
            if (query.getFilters().matches(item.getCode(), layer == null ? null : layer.getTypes())
                    && (!withPicture || layer != null && layer.getTypes().length != 0
                            && item.getMedia(DiaporamaHelper.mapTypeToCode(layer.getTypes()[0])) != null)) {
                found.add(item);
            }
        }
        return new ResultSet(found);
    }

    @Override
    public ItemLookup getLayers() {
        return this;
    }

    @Override
    public MapLayers getLayer(int code) {
        return layers.get(code);
    }

    @Override
    public ItemQuery createQuery() {
        return new ItemQuery();
    }

    @Override
    public int[] getCategories() {
        // Codes come out in the order their layers were first read.
        int[] codes = new int[layers.size()];
        int i = 0;
        for (Integer code : layers.keySet()) {
            codes[i++] = code;
        }
        return codes;
    }

    @Override
    public boolean isSubCategory(int parent, int cat) {
        // Walks up from cat through parent codes until a code has no layer. For example, with
        // layer 11 whose parent is 10 and layer 10 whose parent is 0, isSubCategory(10, 11) is
        // true. A category also counts as its own subcategory.
        for (MapLayers layer = layers.get(cat); layer != null; layer = layers.get(layer.getParent())) {
            if (layer.getCode() == parent) {
                return true;
            }
        }
        return false;
    }
}
