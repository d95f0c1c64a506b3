/*
 * Builds the values and inline JavaScript snippets that the slideshow and point pages render.
 * Display flags and the stored route or point keys are read from the Session found in an
 * ObjectList, and a point's media entries are turned into audio descriptors. Info-page request
 * URLs are assembled from a point's parameter list, and a DiaporamaArchive is converted into
 * ImageItem records that carry a name, a legend and the same dimensions for every image. Those
 * lists feed buildFullscreenScript, buildDiaporamaScript and getRatioPercent, and the last two
 * need at least one image. Distances and durations are formatted into labels, and static lookups
 * map layer type numbers to codes.
 */
package app.web.page;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.core.Session;
import app.core.engine.tour.item.BooleanItem;
import app.core.engine.tour.item.ContentItem;
import app.core.engine.tour.item.MediaItem;
import app.core.data.items.Param;
import app.core.data.items.ParamList;
import app.core.tour.model.PoiDetails;
import app.core.server.item.poi.PoiItem;
import app.core.server.item.layer.MapLayers;
import app.core.data.media.AudioParser;
import app.model.movie.DiaporamaArchive;
import app.core.data.media.params.AudioParam;
import app.model.movie.parts.ImageComponent;
import app.model.movie.parts.PauseImageComponent;
import app.model.movie.parts.LegendsComponent;
import app.model.movie.parts.TimesComponent;
import app.core.data.media.params.UrlParam;
import app.core.engine.tour.data.TextSearchUtil;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.geometry.distance.ThresholdDistance;
import app.core.server.url.UrlBuilder;
import app.resources.ItemFactory;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.core.runtime.images.ImageDims;
import app.poi.PoiKeys;
import app.maps.MapHolder;
import app.maps.MapKeys;
import app.text.Messages;
import app.init.AppKeys;
import app.poinumber.NumberStore;

public abstract class DiaporamaHelper implements ItemFactory {
	
    public static String routesAction = "getRoutes";

    public static final int[] typeCodes = new int[]{
            53, 1
    };

    public static final Session.EmptyParams emptyParams = new Session.EmptyParams();

    /**
     * Returns the route stored in the Session under the route key, or null when none is stored;
     * the ObjectList is expected to hold a Session.
     */
    public String getLabel(ObjectList props) {
        Session s = (Session) props.findInstance(Session.class);
        String route = (String) s.get(AppKeys.routeKey);
        return route;
    }
    
    /**
     * Same lookup as getLabel, but reads the point key instead of the route key.
     */
    public String getAltLabel(ObjectList props) {
        Session s = (Session) props.findInstance(Session.class);
        String poi = (String) s.get(AppKeys.poiKey);
        return poi;
    }

    /**
     * Returns the map held by the stored MapHolder, or null when the Session has no MapHolder
     * under the map key.
     */
    public Map getExtraParams(ObjectList props) {
        Session s = (Session) props.findInstance(Session.class);
        MapHolder holder = (MapHolder) s.get(MapKeys.mapKey);
        return holder != null ? holder.getMap() : null;
    }

    public static String getPoweredByUrl(Session s) {
        return s.getParameter("poweredByUrl");
    }

    /**
     * -1 is the unknown-distance value that getDistance returns, and it yields null. Any other
     * value gets the localized text for key A and a non-breaking space in front. Because
     * formatDistance returns an empty string for zero or less, a distance of 0 gives only that
     * prefix.
     */
    public String formatDistanceLabel(float distance) {
        return (distance != -1) ? Messages.get("A") + "&nbsp;" + formatDistance(distance) : null;
    }

    /**
     * The flags have two defaults: the checks against "0" stay on unless the parameter is exactly
     * 0, while hasNumerosOnMap and hasLoa stay off unless it is exactly 1.
     */
    public static boolean hasShowOnMap(Session s) {
        return !matchesParam(s, "hasShowOnMapButton", "0");
    }

    public boolean hasShowSteps(Session s) {
        return !matchesParam(s, "hasShowStepsButton", "0");
    }

    public static boolean hasShare(Session s) {
        return !matchesParam(s, "hasShare", "0");
    }

    public static boolean hasStopRouteButton(Session s) {
        return !matchesParam(s, "hasStopRouteButton", "0");
    }

    public static boolean hasNumerosOnMap(Session s) {
        return matchesParam(s, "hasNumerosOnMap", "1");
    }

    public static boolean hasLoa(Session s) {
        return matchesParam(s, "hasLOA", "1");
    }

    /**
     * True exactly when getLabel would return a non-null route.
     */
    public boolean hasStoredValue(ObjectList props) {
        Session s = (Session) props.findInstance(Session.class);
        String route = (String) s.get(AppKeys.routeKey);
        return route != null;
    }

    /**
     * True exactly when getAltLabel would return a non-null point key.
     */
    public boolean hasCustomOption(ObjectList props) {
        Session s = (Session) props.findInstance(Session.class);
        String val = (String) s.get(AppKeys.poiKey);
        return val != null;
    }

    public boolean isAvailable() {
        return true;
    }

    public static boolean matchesParam(Session s, String key, String value) {
        return s.hasParameterValue(key, value);
    }

    /**
     * Returns null when the media entry for the code is missing or has an empty file name. With
     * forceAutoPlay the result always autoplays after 3000 ms, whatever the parsed record says.
     * Otherwise autoPlay, delay and label come from the AudioParser record. With no data, or when
     * parsing gives no record, the result has no autoplay, a delay of 0 and no label.
     */
    public AudioSpec getAudioSpec(PoiItem poi, int code, boolean forceAutoPlay) {
        MediaItem media = poi.getMedia(code);
        if (media != null && media.getFileName() != null && media.getFileName().length() > 0) {
            String url = media.getFileName();
            String param = media.getData();
            boolean autoPlay = forceAutoPlay;
            int delay = forceAutoPlay ? 3000 : 0;

            String label = null;

            if (param != null && param.length() != 0) {
                AudioParam.AudioRecord rec = AudioParser.parse(param);
                if (rec != null) {
                    autoPlay = forceAutoPlay ? true : rec.autoPlay;

                    delay = forceAutoPlay ? 3000 : rec.delay;
                    // Delays below 1000 are taken as seconds and scaled, so a record delay of 5
                    // becomes 5000 ms while 1500 stays 1500; forced delays skip this step.
                    if (!forceAutoPlay && delay < 1000) {
                        delay *= 1000;
                    }
                    label = rec.label;
                }
            }
            return new AudioSpec(url, autoPlay, delay, label);
        }
        return null;
    }

    /**
     * Parses the media data as a UrlParam and uses it only when it yields a source. When there is
     * no data or no source, the file name comes back with autoplay off, a zero delay and no label.
     * Null is returned only when the media entry or its file name is missing or empty.
     */
    public AudioInfo getAudioInfo(PoiItem poi, int code) {
        MediaItem media = poi.getMedia(code);
        if (media != null && media.getFileName() != null && media.getFileName().length() > 0) {
            String url = media.getFileName();

            String param = media.getData();
            boolean autoPlay = false;
            int delay = 0;
            String label = null;

            if (param != null && param.length() != 0) {
                UrlParam urlParam = new UrlParam();
                urlParam.parse(param);
                if (urlParam.getSource() != null) {
                    autoPlay = urlParam.isAutoPlay();
                    delay = urlParam.getDelay();
                    // Same seconds-to-milliseconds rule as getAudioSpec: a delay of 3 becomes
                    // 3000, and 2000 is kept.
                    if (delay < 1000) {
                        delay *= 1000;
                    }

                    // An empty label is normalised to null, so callers only need a null check.
                    label = null;
                    if (urlParam.getLabel() != null && urlParam.getLabel().length() != 0) {
                        label = urlParam.getLabel();
                    }

                    return new AudioInfo(url, autoPlay, delay, label);
                }
            }
            return new AudioInfo(url, false, 0, null);
        }
        return null;
    }

    /**
     * Passes -1 as the text code, so the content lookup uses no specific text entry.
     */
    public InfoRequest createInfoRequestDefault(PoiItem poi, int listCode, int paramCode, boolean liveMode, ObjectList props) {
        return createInfoRequest(poi, listCode, paramCode, -1, liveMode, props);
    }

    /**
     * Looks up a content item by text code and a parameter list by param code for the point.
     * Returns null unless the list has at least one entry and its first parameter is non-null. The
     * first parameter's value becomes the id, and the request is flagged as a map only when that
     * raw value equals "20-map" exactly.
     */
    public InfoRequest createInfoRequest(PoiItem poi, int listCode, int paramCode, int textCode, boolean liveMode, ObjectList props) {
        Session s = (Session) props.findInstance(Session.class);
        ContentItem ci = TextSearchUtil.findContent(poi, s.getTourContext(), listCode, textCode);
        ParamList list = TextSearchUtil.findParamList(poi, s.getTourContext(), listCode, paramCode);
        InfoRequest r = null;
        if (list != null && list.size() != 0) {
            Param urlParam = list.getParamAt(0);
            if (urlParam != null) {
                String value = urlParam.getValue();
                boolean hasMap = value.equals("20-map");

                // The remaining values are appended as numbered ids starting at 1: values a, b and
                // c give id=a&id1=b&id2=c.
                if (list.size() > 1) {
                    for (int i = 1; i < list.size(); ++i) {
                        value += "&id" + i + "=" + list.getParamAt(i).getValue();
                    }
                }
                // Added after the extra ids, so live mode ends the id string with nextOfPushed=1.
                if (liveMode) {
                    value += "&nextOfPushed=1";
                }


                String legend = null;
                if (ci != null && ci.getText() != null && ci.getText().length() != 0) {
                    legend = ci.getText();
                }

                // The timestamp parameter makes each generated URL distinct between calls. The
                // list's own value is stored as param, which buildAutoChangeScript later reads as
                // the pause length.
                r = new InfoRequest("getInfoFoi?id=" + value + "&TS=" + System.currentTimeMillis(), list.getValue(), legend, hasMap);
            }
        }
        return r;
    }

    /**
     * True only for a non-null request that has a URL.
     */
    public boolean hasInfo(InfoRequest r) {
        return r != null && r.url != null;
    }

    /**
     * Resolves a sound key for the pushed point from its id, its code and the first type of its
     * layer. The provider's default sound is used when no point id is given, when the lookup
     * throws TourException, or when the result is empty. The chosen name is then turned into a URL
     * by the configuration's builder.
     */
    public String getPushSoundUrl(PoiItem poi, ResourceProvider resources, String poiId, ObjectList props) {
        String value;
        if (poiId != null) {
            Session s = (Session) props.findInstance(Session.class);
            try {
                PoiItem pushed = s.getTourContext().getPoi(poiId);
                MapLayers layer = s.getTourContext().getLayers().getLayer(pushed.getCode());
                value = resources.resolveKey("pushSound", poiId, pushed.getCode(), layer.getTypes()[0]);
            } catch (TourException e) {
                e.printStackTrace();
                value = null;
            }
        } else {
            value = null;
        }
        // A result equal to the literal key "pushSound" counts as unresolved and also falls back
        // to the default sound.
        String sound = value == null || value.length() == 0 || "pushSound".equals(value) ? resources.getDefaultSound() : value;
        return resources.getConfiguration().build(sound, true);
    }

    /**
     * Describes one info-page request: the URL to load, the raw list value in param, an optional
     * legend text and whether the target is a map. It is an inner class, so instances are created
     * through a helper instance.
     */
    public class InfoRequest {
        public String param;
        public String url;
        public boolean isMap = false;
        public String legend = null;

        public InfoRequest(String url, String param, String legend) {
            this.url = url;
            this.param = param;
            this.legend = legend;
        }

        public InfoRequest(String url, String param, String legend, boolean isMap) {
            this.url = url;
            this.param = param;
            this.isMap = isMap;
            this.legend = legend;
        }
    }

    /**
     * The input is treated as metres, and zero or less gives an empty string. Values above 1000
     * are shown in km, with one decimal below 10 km and none from there up: 2345 gives 2.3 km and
     * 15400 gives 15 km. Exactly 1000 stays in metres. DecimalFormat applies the default locale's
     * separators.
     */
    public static String formatDistance(float dist) {
        if (dist <= 0) {
            return "";
        }

        DecimalFormat fmt = new DecimalFormat();

        String unit;
        if (dist > 1000) {
            dist /= 1000;
            fmt.setMaximumFractionDigits(dist < 10 ? 1 : 0);
            unit = " km";
        } else {
            // pas besoin de decimales
            fmt.setMaximumFractionDigits(0);
            unit = " m";
        }

        return fmt.format(dist) + unit;
    }

    /**
     * Types 7, 51, 52, 5, 53 and 6 all give 1, types 1 and 4 give 4, and any other type gives -1.
     */
    public static int mapTypeToCode(int type) {
        switch (type) {
            case 7:
            case 51:
            case 52:
                return 1;
            case 5:
            case 53:
            case 6:
                return 1;
            case 1:
            case 4:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Formats milliseconds as zero-padded minutes and seconds, with -1 meaning unknown and giving
     * null. For example, 125000 ms is 2 minutes and 125 - 120 = 5 seconds, giving 02:05. Minutes
     * are not folded into hours, so 3900000 ms gives 65:00.
     */
    public String formatDuration(int time) {
        if (time == -1) {
            return null;
        }
        DecimalFormat fmt = new DecimalFormat("00");
        String timer = fmt.format(TimeUnit.MILLISECONDS.toMinutes(time)) + ":" + fmt.format(TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
        return timer;
    }

    /**
     * Emits a JavaScript array of the NumberStore keys that start with the Session's search key.
     * When the page properties carry a non-empty target, only the key equal to it is kept. Codes
     * 12 and 15 with no target give var liste_code_correct = ["12","15"];, and no match gives an
     * empty array.
     */
    public String buildCodeListScript(ObjectList props) {
        NumberStore store = (NumberStore) props.findInstance(NumberStore.class);
        Session s = (Session) props.findInstance(Session.class);
        String key = (String) s.get(PoiKeys.searchKey);

        // The page properties are whatever Map the ObjectList returns for the Map class, and
        // "target" is read from it.
        Map pageProps = (Map) props.findInstance(Map.class);

        String specificPoi = (String) pageProps.get("target");

        Enumeration en = store.keysWithPrefix(key);
        List list = new LinkedList();
        
        while (en.hasMoreElements()) {
            String code = (String) en.nextElement();
            if(specificPoi == null || specificPoi.length() == 0 || specificPoi.equals(code)) {
	            list.add(code);
            }
        }

        StringBuffer toAppend = new StringBuffer();

        toAppend.append("var liste_code_correct = [");

        for (Iterator it = list.iterator(); it.hasNext(); ) {
            String next = (String) it.next();
            toAppend.append("\"");
            toAppend.append(next);
            toAppend.append("\"");
            // A comma is written only between entries, so there is no trailing comma.
            if (it.hasNext()) {
                toAppend.append(",");
            }
        }

        toAppend.append("];");

        return toAppend.toString();
    }

    /**
     * Emits one JavaScript Array call holding three parallel arrays in list order: image names,
     * legends (null becomes empty), and [width,height] pairs. Two ratio thresholds for the page
     * script follow. Each string array opens and closes with a quote and puts "," between entries,
     * so an empty list still gives [""] for the first two arrays and [] for the third.
     */
    public String buildFullscreenScript(List<ImageItem> images) {
        StringBuffer toAppend = new StringBuffer();

        toAppend.append("var img_fullscreen = new Array([");

        toAppend.append("\"");

        for (Iterator it = images.iterator(); it.hasNext(); ) {
            ImageItem next = (ImageItem) it.next();
            toAppend.append(next.imageName);
            if (it.hasNext()) {
                toAppend.append("\",\"");
            }
        }

        toAppend.append("\"],");

        toAppend.append("[");

        toAppend.append("\"");

        for (Iterator it = images.iterator(); it.hasNext(); ) {
            ImageItem next = (ImageItem) it.next();
            String legendText = next.legendText;
            if (legendText == null) {
                legendText = "";
            }
            toAppend.append(legendText);
            if (it.hasNext()) {
                toAppend.append("\",\"");
            }
        }

        toAppend.append("\"],");

        toAppend.append("[");

        for (Iterator it = images.iterator(); it.hasNext(); ) {
            toAppend.append("[");
            ImageItem next = (ImageItem) it.next();
            toAppend.append(next.width);
            toAppend.append(",");
            toAppend.append(next.height);
            toAppend.append("]");
            if (it.hasNext()) {
                toAppend.append(",");
            }
        }

        toAppend.append("]");

        toAppend.append(");");

        toAppend.append("var contain_img_if_ratio_under = 1.33;");

        toAppend.append("var contain_img_if_ratio_above = 2;");

        return toAppend.toString();
    }
    
    /**
     * Writes the three booleans as JavaScript globals in the order hasFS, hasDiapo, hasAudio,
     * which differs from the parameter order.
     */
    public String buildFlagsScript(boolean hasDiapo, boolean hasFS, boolean hasAudio) {
        StringBuffer toAppend = new StringBuffer();


        toAppend.append("var hasFS = ");
        toAppend.append(hasFS ? "true" : "false");
        toAppend.append(";");

        toAppend.append("var hasDiapo = ");
        toAppend.append(hasDiapo ? "true" : "false");
        toAppend.append(";");

        toAppend.append("var hasAudio = ");
        toAppend.append(hasAudio ? "true" : "false");
        toAppend.append(";");

        return toAppend.toString();
    }

    /**
     * Needs a non-empty list, because the slideshow size is taken from the first image only;
     * buildImageList gives every image the same dimensions. delai is written unchanged, in
     * whatever unit the caller passes.
     */
    public String buildDiaporamaScript(List<ImageItem> images, int delai) {
        StringBuffer toAppend = new StringBuffer();

        toAppend.append("var swiperThumb;");
        toAppend.append("var diapoWidth = ");
        toAppend.append(images.get(0).width);
        toAppend.append(";");
        toAppend.append("var diapoHeight = ");
        toAppend.append(images.get(0).height);
        toAppend.append(";");
        toAppend.append("var diapoDelai = ");
        toAppend.append(delai);
        toAppend.append(";");

        return toAppend.toString();
    }

    /**
     * Returns fixed map-control functions that forward to the page's jsGo and mapManager objects;
     * nothing here depends on state.
     */
    public String getMapScript() {
        StringBuffer toAppend = new StringBuffer();

        toAppend.append("function carteAR() { jsGo.go('getMapAR'); }");
        toAppend.append("function carteOrienter() { mapManager.changeOrientation(); }");
        toAppend.append("function carteRecentrer() { mapManager.refocus(); }");
        toAppend.append("function carteZoomMoins() { mapManager.zoomOut(); }");
        toAppend.append("function carteZoomPlus() { mapManager.zoomIn(); }");

        return toAppend.toString();
    }

    /**
     * The pause comes from info.param and defaults to 20 when that is empty. Values of 1000 or
     * more are taken as milliseconds and floored to seconds, so 4500 gives 4 while 30 stays 30. A
     * non-numeric param makes Integer.parseInt throw NumberFormatException, and info must be
     * non-null.
     */
    public String buildAutoChangeScript(InfoRequest info) {
        StringBuffer toAppend = new StringBuffer();

        toAppend.append("var hasAutoChangePageCounter = true;");
        toAppend.append("var startAutoChangePageCounter = 0;");

        int actualPause = 20;
        if (info.param != null && info.param.length() != 0) {
            actualPause = Integer.parseInt(info.param);
            if (actualPause >= 1000) {
                actualPause = (int) Math.floor(((double) actualPause) / 1000);
            }
        }

        toAppend.append("var durationAutoChangePageCounter = ");
        toAppend.append(actualPause);
        toAppend.append(";");

        // The generated changePage navigates to info.url through jsGo when the page counter runs
        // out.
        toAppend.append("function changePage() { jsGo.go('");
        toAppend.append(info.url);
        toAppend.append("'); }");

        return toAppend.toString();
    }
    
    /**
     * Reads the ordered image names from the archive's imageFlash parameter, and logs to stderr
     * and returns null when that parameter is absent or empty. A returned list is never empty.
     * Each item gets the width from dims[0] and the height from dims[1] of ImageDims, shared by
     * all images. n starts at 1 and advances with the iterator, so it is each image's 1-based
     * position.
     */
    public static List<ImageItem> buildImageList(DiaporamaArchive archive) {
        ImageComponent i = (ImageComponent) archive.getParam("imageFlash");
        if (i == null) {
            System.err.println("WTF diaporama sans param listImg imageFlash");
            return null;
        }
        if (i.size() == 0) {
            System.err.println("WTF diaporama param listImg imageFlash vide");
            return null;
        }

        List<ImageItem> list = new LinkedList<>();

        int dims[] = ImageDims.getDimensions(archive);

        LegendsComponent legends = (LegendsComponent) archive.getParam("legends");
        TimesComponent times = (TimesComponent) archive.getParam("times");

        int n = 1;
        for (Iterator it = i.values(); it.hasNext(); ++n) {
            ImageItem item = new ImageItem();
            item.imageName = (String) it.next();
            if (legends != null && legends.size() != 0) {
                // Legends are matched by position: image n uses legend n-1; the pages show it as text.
                item.legendText = legends.get(n - 1) == null ? null : TextUtils.htmlEncode(legends.get(n - 1));
            }

            item.index = n;
            item.height = dims[1];
            item.width = dims[0];


            list.add(item);
        }

        return list;
    }

    /**
     * Works like buildImageList, but each name is passed through the UrlBuilder. Items whose URL
     * comes back null are dropped while their position still advances n, so the kept items can
     * have gaps such as 1, 3. Returns null as well when every URL is null.
     */
    public static List<ImageItem> buildTranslatedImageList(DiaporamaArchive archive, UrlBuilder translator) {
        ImageComponent i = (ImageComponent) archive.getParam("imageFlash");
        if (i == null) {
            System.err.println("WTF diaporama sans param listImg imageFlash");
            return null;
        }
        if (i.size() == 0) {
            System.err.println("WTF diaporama param listImg imageFlash vide");
            return null;
        }

        List list = new LinkedList();

        int dims[] = ImageDims.getDimensions(archive);

        LegendsComponent legends = (LegendsComponent) archive.getParam("legends");
        TimesComponent times = (TimesComponent) archive.getParam("times");

        int n = 1;
        for (Iterator it = i.values(); it.hasNext(); ++n) {
            ImageItem item = new ImageItem();
            String name = (String) it.next();
            String url = translator.build(name, true);
            item.imageName = url;
            if (legends != null && legends.size() != 0) {
                // Legends are looked up by the position in the archive, not by the count of kept
                // items, so a legend stays with its image even after earlier images are dropped.
                item.legendText = legends.get(n - 1) == null ? null : TextUtils.htmlEncode(legends.get(n - 1));
            }

            item.index = n;
            item.height = dims[1];
            item.width = dims[0];


            if (url != null) {
                list.add(item);
            }
        }

        if (list.size() == 0) {
            return null;
        }

        return list;
    }

    /**
     * Returns 0 and logs to stderr when the archive has no nPauseImage parameter.
     */
    public static int getPauseTime(DiaporamaArchive archive) {
        PauseImageComponent time = (PauseImageComponent) archive.getParam("nPauseImage");
        if (time == null) {
            System.err.println("WTF diaporama sans param IntParameter time");
            return 0;
        }

        // For example, 5 becomes 5000 while 2500 is returned as is.
        int declared = time.value();
        int value = time.value();
        // une valeur <= 1000 est convertie en millisecondes
        if (declared <= 1000) {
            value *= 1000;
        }
        return value;
    }

    /**
     * Gives the height as a percentage of the width of the first image, computed with integer
     * division before the conversion: 480 by 640 gives 75 and returns "75.0". Needs a non-empty
     * list and a non-zero width.
     */
    public String getRatioPercent(List<ImageItem> list) {
        ImageItem item = list.get(0);
        int value = (item.height * 100 / item.width);
        return Float.toString(value);
    }

    /**
     * Accepts exactly the eight types that mapTypeToCode maps to a code other than -1.
     */
    public boolean isKnownType(int type) {
        switch (type) {
            case 51:
            case 52:
            case 7:
            case 4:
            case 5:
            case 1:
            case 6:
            case 53:
                return true;
            default:
                return false;
        }
    }

    /**
     * Defaults to true. Only when the first type of the point's layer is 4, 7 or 6 does it look up
     * the content with code 5. It then returns that item's value when the item is a BooleanItem
     * with non-empty text. Null types, a missing index, empty text or any other item class leave
     * the flag enabled.
     */
    public static boolean isFlagEnabled(PoiItem poi, TourContext ctxt) {
        int types[] = ctxt.getLayers().getLayer(poi.getCode()).getTypes();
        if (types != null) {
            int type = types[0];
            int code = 5;
            if (type != 4 && type != 7 && type != 6) {
                code = -1;
            }
            if (code != -1) {
                int index = TextSearchUtil.findIndex(poi.getCode(), ctxt, type, code);
                if (index == -1) {
                    return true;
                }
                ContentItem item = poi.getContent(index);
                if (item != null && item.getText() != null && item.getText().length() != 0) {
                    if ((item instanceof BooleanItem)) {
                        boolean b = ((BooleanItem) item).getValue();
                        return b;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the point's text for the given layer and content type, or null when no index is
     * found or the text is null or empty.
     */
    public static String getTextValue(PoiItem poi, int layerCode, int contentTypeCode, TourContext ctxt) {
        int index = TextSearchUtil.findIndex(poi.getCode(), ctxt, layerCode, contentTypeCode);
        if (index == -1) {
            return null;
        }
        ContentItem ci = poi.getContent(index);
        if (ci == null || ci.getText() == null || ci.getText().length() == 0) {
            return null;
        }
        return ci.getText();
    }

    /**
     * Returns -1 when there is no distance calculator or the item has no location;
     * formatDistanceLabel treats that value as unknown.
     */
    public static float getDistance(PoiDetails item, ThresholdDistance distance, TourContext ctxt) {
        if (distance != null && item.hasLocation()) {
            return distance.computeDistance(item, ctxt);
        }
        return -1;
    }

    /**
     * Result of getAudioInfo: the media file name, whether to autoplay, the delay in milliseconds
     * after scaling, and a label that is null when empty.
     */
    public class AudioInfo {
        public String url;
        public boolean autoPlay;
        public int delay;
        public String label;

        public AudioInfo(String url, boolean autoPlay, int delay, String label) {
            this.url = url;
            this.autoPlay = autoPlay;
            this.delay = delay;
            this.label = label;
        }
    }

    /**
     * Result of getAudioSpec, with the same fields as AudioInfo; the delay is 3000 ms whenever
     * autoplay was forced.
     */
    public class AudioSpec {
        public String url;
        public boolean autoPlay;
        public int delay;
        public String label;

        public AudioSpec(String url, boolean autoPlay, int delay, String label) {
            this.url = url;
            this.autoPlay = autoPlay;
            this.delay = delay;
            this.label = label;
        }
    }

    /**
     * One slideshow image as built by buildImageList or buildTranslatedImageList: a 1-based
     * position, archive-wide dimensions, a name or URL, and an HTML-encoded legend or null.
     */
    public static class ImageItem {
        public int index;
        public int width;
        public int height;
        public String imageName;
        public String legendText;
    }

}
