/*
 * Builds one POI from an item of the content JSON, then answers page, detail and record requests
 * from the parsed fields. The constructor reads a required id and code, optional texts that
 * default to null, and a point location from x and y. It also reads five families of numbered
 * slots (media, contents, refs, values, params), each a JSON object keyed by slot number. Every
 * field except the tour title is set there once; the location alone decides hasLocation,
 * hasGeometry, hasRecord, getRecord, getBounds and isEmbedded.
 */
package app.core.server.item.poi;

import app.core.data.items.Param;
import app.core.data.items.ParamList;
import app.core.data.model.geometry.Geometry;
import app.core.data.model.geometry.Point;
import app.core.engine.tour.item.BooleanItem;
import app.core.engine.tour.item.ContentItem;
import app.core.engine.tour.item.MediaItem;
import app.core.platform.content.item.geo.Bounds;
import app.core.tour.model.PoiDetails;
import app.core.tour.model.PoiList;
import app.core.tour.model.PoiRef;
import app.core.tour.model.record.PoiRecord;
import app.core.tour.model.record.PoiRecordProvider;
import app.model.PageRequest;
import c.a.o.i.f.StringIterator;

import lib.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POI of the content: its texts, its numbered media, content, reference, value and parameter
 * slots, the code of its layer and its location, as an item of content.json gives them (see
 * ContentPackage).
 */
public class PoiItem implements PageRequest, PoiDetails, PoiRecordProvider {

    private final String id;
    private final int code;
    private final int index;
    private final String title;
    private final String description;
    private final String tourId;
    private final String path;
    private final boolean published;
    private final Geometry geometry;
    private final Map<Integer, MediaItem> media = new HashMap<>();
    private final Map<Integer, ContentItem> contents = new HashMap<>();
    private final Map<Integer, PoiList> refLists = new HashMap<>();
    private final Map<Integer, String> values = new HashMap<>();
    private final Map<Integer, ParamList> params = new HashMap<>();
    /**
     * Set after construction by setParcoursTitle, and null until then.
     */
    private String parcoursTitle;

    /**
     * The item of content.json at this index.
     */
    public PoiItem(JSONObject json, int index) throws JSONException {
        // The index is kept exactly as the caller passes it and is returned by getIndex.
        this.index = index;
        // getString and getInt throw JSONException when id or code is missing, so such an item
        // cannot be built.
        id = json.getString("id");
        code = json.getInt("code");
        title = json.optString("title", null);
        description = json.optString("description", null);
        tourId = json.optString("tour", null);
        path = json.optString("path", null);
        // An item without a published field counts as published.
        published = json.optBoolean("published", true);
        // Both x and y are needed, and with only one of them the POI has no location; the doubles
        // are narrowed to float.
        if (json.has("x") && json.has("y")) {
            geometry = new Point((float) json.getDouble("x"), (float) json.getDouble("y"));
        } else {
            geometry = null;
        }
        JSONObject slots = json.optJSONObject("media");
        // keys returns an empty list for an absent object, so every slot family is optional; a
        // slot key that is not a whole number makes Integer.valueOf throw NumberFormatException.
        for (String slot : keys(slots)) {
            JSONObject mediaJson = slots.getJSONObject(slot);
            media.put(Integer.valueOf(slot),
                    new MediaItem(mediaJson.optString("file", null), mediaJson.optString("data", null), mediaJson.optString("description", null)));
        }
        slots = json.optJSONObject("contents");
        for (String slot : keys(slots)) {
            Object value = slots.get(slot);
            // A JSON boolean becomes a BooleanItem; every other value, numbers included, is stored
            // as its text, so 12 becomes the content 12.
            contents.put(Integer.valueOf(slot),
                    value instanceof Boolean ? new BooleanItem((Boolean) value) : new ContentItem(String.valueOf(value)));
        }
        slots = json.optJSONObject("refs");
        for (String slot : keys(slots)) {
            JSONArray ids = slots.getJSONArray(slot);
            List<PoiRef> refs = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                // References keep the order of the JSON array, and each element is read as a
                // string id.
                refs.add(new PoiRef(ids.getString(i)));
            }
            refLists.put(Integer.valueOf(slot), new PoiList(refs));
        }
        slots = json.optJSONObject("values");
        for (String slot : keys(slots)) {
            values.put(Integer.valueOf(slot), slots.getString(slot));
        }
        slots = json.optJSONObject("params");
        for (String slot : keys(slots)) {
            JSONObject paramJson = slots.getJSONObject(slot);
            JSONArray list = paramJson.optJSONArray("list");
            List<Param> entries = new ArrayList<>();
            // The list is optional, so a slot without it gets an empty parameter list; its value
            // defaults to null.
            for (int i = 0; list != null && i < list.length(); i++) {
                entries.add(new Param(list.getString(i)));
            }
            params.put(Integer.valueOf(slot), new ParamList(paramJson.optString("value", null), entries));
        }
    }

    private static List<String> keys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        // A null object yields a null iterator, which ends the loop at once and gives an empty
        // list; keys come in whatever order keys() yields them.
        for (Iterator<String> it = json == null ? null : json.keys(); it != null && it.hasNext();) {
            keys.add(it.next());
        }
        return keys;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * The code of its layer (ItemLookup.getLayer).
     */
    public int getCode() {
        return code;
    }

    @Override
    public int getCategoryId() {
        // Returns the same value as getCode, so the layer code doubles as the category id.
        return code;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getName() {
        // Returns the same value as getTitle, which is null when the item had no title.
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The tour it belongs to; a tour's own id for a tour.
     */
    public String getTourId() {
        return tourId;
    }

    /**
     * The title of the tour it belongs to.
     */
    public String getParcoursTitle() {
        return parcoursTitle;
    }

    public void setParcoursTitle(String parcoursTitle) {
        this.parcoursTitle = parcoursTitle;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean isPublished() {
        return published;
    }

    public MediaItem getMedia(int slot) {
        return media.get(slot);
    }

    public ContentItem getContent(int slot) {
        return contents.get(slot);
    }

    /**
     * The reference list of the slot; an empty list when there is none.
     */
    public PoiList getRefList(int slot) {
        // An absent slot gives a new empty list on each call, and that list is never stored.
        PoiList list = refLists.get(slot);
        return list == null ? new PoiList(Collections.emptyList()) : list;
    }

    /**
     * The number of reference slots, from 0.
     */
    public int getListCount() {
        // The count is the highest used slot plus one, not the number of lists: slots 0 and 3 give
        // 4, and no slots give 0.
        int count = 0;
        for (Integer slot : refLists.keySet()) {
            count = Math.max(count, slot + 1);
        }
        return count;
    }

    /**
     * The ids of the POIs of the reference list of the slot, in order.
     */
    public StringIterator.Source getFiles(int slot) {
        // The list is fetched once, here. Each call of the returned source starts a new iterator
        // from the first id, so the source can be iterated more than once.
        final PoiList refs = getRefList(slot);
        return () -> new StringIterator() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < refs.size();
            }

            @Override
            public String next() {
                return refs.get(next++).getId();
            }
        };
    }

    public String getTextAt(int slot) {
        return values.get(slot);
    }

    public ParamList getParamList(int slot) {
        return params.get(slot);
    }

    /**
     * The parameters of a device activity, as JSON in the content slot; an empty object when the
     * slot is empty.
     */
    public JsonObject toJson(int slot) {
        ContentItem content = getContent(slot);
        // An absent content slot parses as {}; a present one is passed to JsonObject.parse as its
        // raw text.
        return JsonObject.parse(content == null ? "{}" : content.getText());
    }

    public PoiDetails getDetails() {
        // The item serves as its own PoiDetails.
        return this;
    }

    @Override
    public boolean hasLocation() {
        return geometry != null;
    }

    public boolean hasGeometry() {
        return geometry != null;
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    @Override
    public Bounds getBounds() {
        // The geometry serves as the bounds, so a POI without a location has null bounds.
        return geometry;
    }

    @Override
    public boolean isEmbedded() {
        // Only a located POI whose geometry type is non-zero counts as embedded.
        return geometry != null && geometry.getType() != 0;
    }

    /**
     * The first max POIs of its reference list 1, the steps of a tour.
     */
    public PoiList getFollowing(int max) {
        // Reference slot 1 holds the steps: max 3 over five steps gives the first three, and max 0
        // or less gives an empty list.
        PoiList steps = getRefList(1);
        List<PoiRef> refs = new ArrayList<>();
        for (int i = 0; i < steps.size() && i < max; i++) {
            refs.add(steps.get(i));
        }
        return new PoiList(refs);
    }

    @Override
    public boolean hasRecord() {
        return geometry != null;
    }

    /**
     * From the lower to the upper corner of its extent.
     */
    @Override
    public PoiRecord getRecord() {
        // A POI without a location gives null here, while hasRecord reports false for it.
        return geometry == null ? null
                : new PoiRecord(geometry.getMinX(), geometry.getMinY(), geometry.getMaxX(), geometry.getMaxY());
    }
}
