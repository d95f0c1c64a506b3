/*
 * Turns the fields of a tour POI into display strings for tour pages: step counts, departure
 * caption, description, image URL, difficulty, distance, duration and travel mode. Most getters
 * read a content, media or reference slot, and give null when it is absent or empty, so a page can
 * hide that line. The ByIndex variants first ask the tour context for the slot index of a subject
 * 53 key, then read that slot. The numeric fields pass through formatDistance and formatMinutes.
 * Flags default to true when their slot holds no boolean.
 */
package app.web.page;

import com.briravio.portal.userlocator.IPosition;

import app.core.Session;
import app.geometry.distance.ThresholdDistance;
import app.core.server.url.UrlBuilder;
import app.core.platform.location.PositionFix;
import app.core.platform.location.tracking.LocationTracker;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.core.engine.tour.data.TextSearchUtil;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.engine.tour.item.BooleanItem;
import app.core.engine.tour.item.ContentItem;
import app.core.engine.tour.item.MediaItem;
import app.core.tour.model.PoiDetails;
import app.core.server.item.poi.PoiItem;
import app.core.tour.model.PoiRef;
import app.core.tour.model.PoiList;
import app.model.movie.DiaporamaArchive;
import app.text.Messages;

import java.text.DecimalFormat;
import java.util.List;

public class TourFormatter extends TextSearchUtil {

    /**
     * The steps are counted in reference list 1, and only when the boolean at content slot 8 is on
     * or absent.
     */
    public static String stepsLabelIfFlagged(PoiItem poi, TourContext tour) {
        return isSecondFlag(poi) ? buildStepsLabel(poi, 1, tour) : null;
    }

    public static String stepsLabel(PoiItem poi, ObjectList context) {

        // findItem yields a reference-list index, unlike findSlot, whose result is used as a
        // content index; -1 means the tour defines no such slot.
        int idx = findItem(poi.getId(), context, 53, 1);

        if (idx == -1 || !isOptionEnabled(poi, context)) {
            return null;
        }

        return buildStepsLabel(poi, idx, (TourContext) context.findInstance(TourContext.class));
    }

    public static int findSlot(String queryID, ObjectList context, int subjectKey, int slotKey) {
        return TextSearchUtil.findIndex(queryID, (TourContext) context.findInstance(TourContext.class), subjectKey, slotKey);
    }

    public static int findItem(String queryID, ObjectList context, int subjectKey, int slotKey) {
        return TextSearchUtil.findRefIndex(queryID, (TourContext) context.findInstance(TourContext.class), subjectKey, slotKey);
    }

    public static String getDescription(PoiItem poi, TourContext context) {
        int idx = findIndex(poi.getId(), context, 53, 9);
        if (idx == -1) {
            return null;
        }
        ContentItem item = poi.getContent(idx);
        if (item == null || item.getText() == null || item.getText().length() == 0) {
            return null;
        }
        return item.getText();
    }

    /**
     * Reads the first POI referenced in reference list 2. When it has a location and the tracker
     * is active, the caption is the departure message plus the formatted distance. A located point
     * without active tracking gives null. A point without a location uses the POI's own text from
     * the slot found for subject 53, key 5.
     */
    public static String getDepartureText(PoiItem poi, ObjectList objectList) {
        String caption = null;
        PoiList ref = poi.getRefList(2);
        if (ref != null && ref.size() > 0) {
            TourContext context = (TourContext) objectList.findInstance(TourContext.class);
            try {
                PoiDetails interestPoint = context.getDetails(ref.get(0).getId());

                if (interestPoint.hasLocation()) {
                    Session session = (Session) objectList.findInstance(Session.class);
                    // Rechercher la distance
                    LocationTracker tracker = session.getTracker();
                    boolean tracking = tracker != null && tracker.isActive();

                    if (tracking) {
                        PositionFix fix = tracker.getFix(1);
                        ThresholdDistance distance = null;
                        // When the fix holds no position, distance stays null and is passed to
                        // getDistance as null.
                        if (fix.count() > 0) {
                            IPosition userPosition = fix.getPosition();
                            distance = new ThresholdDistance();
                            // Float.MAX_VALUE is given as the threshold, so no distance is ruled
                            // out by it.
                            distance.configure(userPosition.getCenterX(), userPosition.getCenterY(), Float.MAX_VALUE);
                        }
                        float meters = DiaporamaHelper.getDistance(interestPoint, distance, context);

                        caption = Messages.get("tour.departure") + "&nbsp;" + DiaporamaHelper.formatDistance(meters);
                    }

                } else {

                    // Determine the departure text from the poi
                    int idx = findSlot(poi.getId(), objectList, 53, 5);
                    if (idx != -1) {
                        ContentItem item = poi.getContent(idx);
                        if (item != null && item.getText() != null && item.getText().length() != 0) {
                            caption = item.getText();
                        }
                    }
                }
            } catch (TourException ex) {
                // The error is only printed; the caption keeps whatever value it had, normally
                // null.
                ex.printStackTrace();
            }
        }
        return caption;
    }

    public static boolean isFirstFlag(PoiItem poi) {
        return isFlagSetAt(poi, 7);
    }

    public static boolean isFlagSetAt(PoiItem poi, int slotKey) {
        ContentItem mandatory = poi.getContent(slotKey);
        if (mandatory != null && mandatory.getText() != null && mandatory.getText().length() != 0 && mandatory instanceof BooleanItem) {
            return ((BooleanItem) mandatory).getValue();
        }
        // A missing, empty or non-boolean item counts as set, so a flag defaults to true.
        return true;
    }


    public static boolean isSecondFlag(PoiItem poi) {
        return isOptionOnAt(poi, 8);
    }

    public static boolean isOptionOnAt(PoiItem poi, int slotKey) {
        ContentItem optional = poi.getContent(slotKey);
        if (optional != null && optional.getText() != null && optional.getText().length() != 0
                && optional instanceof BooleanItem) {
            return ((BooleanItem) optional).getValue();
        }
        return true;
    }

    public static boolean isOptionEnabled(PoiItem poi, ObjectList context) {
        int idx = findSlot(poi.getId(), context, 53, 8);
        if (idx == -1) {
            return true;
        }
        // Also true when the tour defines no slot for subject 53, key 8, so the option stays on by
        // default.
        return isOptionOnAt(poi, idx);
    }

    public static String formatMinutes(int totalMinutes) {
        int hours = totalMinutes / 60;
        // Example: 135 gives hours 2 and minutes 15, written "2h15"; 60 gives "1h"; 45 gives
        // "0h45"; 65 gives "1h5", since minutes are not zero-padded.
        int minutes = totalMinutes - (hours * 60);

        String result = Integer.toString(hours) + "h";

        if (minutes > 0) {
            result += Integer.toString(minutes);
        }
        return result;
    }

    public static String formatDistance(String meters) {
        // Integer.valueOf throws NumberFormatException on text that is not an integer.
        int number = Integer.valueOf(meters);
        if (number < 1000) {
            return meters + " m";
        }
        int km = number / 1000;
        // hm is the hundreds of metres, floored: 2350 gives km 2, hm 3 and "2.3 km"; 2099 gives hm
        // 0 and "2 km"; 950 stays "950 m".
        int hm = (int) Math.floor((double)(number - (km * 1000)) / 100);
        if (hm == 0) {
            return km + " km";
        }
        // The default-locale format sets the decimal separator, so 2.3 may print as 2,3.
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
        df.setMaximumFractionDigits(1);
        return df.format((double)km + (float) hm / 10.0) + " km";
    }

    public static String getImageUrl(PoiItem poi, ResourceProvider resources, UrlBuilder links) {
        return getImageUrlAt(poi, resources, links, 4);

    }

    public static String getImageUrlAt(PoiItem poi, ResourceProvider resources, UrlBuilder links, int slotKey) {
        MediaItem mediaItem = poi.getMedia(slotKey);

        if (mediaItem == null || mediaItem.getFileName() == null || mediaItem.getFileName().length() == 0) {
            return null;
        }

        // Vérifier les diaporamas
        if (mediaItem.getFileName().equals("diaporama.swf")) {
            DiaporamaArchive diaporama = resources
                    .findMovie(mediaItem.getFileName());
            // Si pas le bon media, ignorer l'élément
            if (!diaporama.decode(mediaItem.getData()))
                return null;

            List<DiaporamaHelper.ImageItem> images = DiaporamaHelper.buildTranslatedImageList(diaporama, links);
            if (images.size() <= 0 || images.get(0).imageName == null) {
                return null;
            }

            // Prendre la première photo
            return images.get(0).imageName;
        } else {
            String fileName = mediaItem.getFileName();
            // Construire le lien
            return links.build(fileName,true);
        }
    }

    public static String getCaption(PoiItem poi) {
        return getTextAt(poi, 6);
    }

    public static String getTextAt(PoiItem poi, int slotKey) {
        ContentItem item = poi.getContent(slotKey);
        if (item == null || item.getText() == null || item.getText().length() == 0) {
            return null;
        }
        return item.getText();
    }

    public static String getFirstParamValue(PoiItem poi) {
        return getFirstParamValueAt(poi, 3);
    }

    public static String getFirstParamValueAt(PoiItem poi, int slotKey) {
        PoiList refList = poi.getRefList(slotKey);
        if (refList == null || refList.size() <= 0) {
            return null;
        }
        return refList.get(0).getId();
    }

    public static String getDifficultyText(PoiItem poi) {
        return getTextOrNullAt(poi, 4);
    }

    public static String getTextOrNullAt(PoiItem poi, int slotKey) {
        ContentItem item = poi.getContent(slotKey);
        if (item == null || item.getText() == null || item.getText().length() == 0) {
            return null;
        }
        return item.getText();
    }

    public static String getDifficultyTextByIndex(PoiItem poi, ObjectList objectList) {
        int idx = findSlot(poi.getId(), objectList, 53, 4);
        if (idx == -1) {
            return null;
        }
        return getTextOrNullAt(poi, idx);
    }

    public static String getDistanceText(PoiItem poi) {
        return formatDistanceAt(poi, 2);
    }

    public static String formatDistanceAt(PoiItem poi, int slotKey) {
        ContentItem item = poi.getContent(slotKey);
        // A stored "0" gives null, so a zero distance shows nothing; text that is not an integer
        // makes parseInt throw.
        if (item == null || item.getText() == null || Integer.parseInt(item.getText()) == 0) {
            return null;
        }
        return formatDistance(item.getText());
    }

    public static String getDistanceTextByIndex(PoiItem poi, ObjectList objectList) {
        int idx = findSlot(poi.getId(), objectList, 53, 2);
        if (idx == -1) {
            return null;
        }
        return formatDistanceAt(poi, idx);
    }

    public static String getDurationText(PoiItem poi) {
        return formatDurationAt(poi, 1);
    }

    public static String formatDurationAt(PoiItem poi, int slotKey) {
        ContentItem item = poi.getContent(slotKey);
        // Same rule as formatDistanceAt: "0" gives null, and any other integer is taken as minutes
        // for formatMinutes.
        if (item == null || item.getText() == null || Integer.parseInt(item.getText()) == 0) {
            return null;
        }
        return formatMinutes(Integer.parseInt(item.getText()));
    }

    public static String getDurationTextByIndex(PoiItem poi, ObjectList objectList) {
        int idx = findSlot(poi.getId(), objectList, 53, 1);
        if (idx == -1) {
            return null;
        }
        return formatDurationAt(poi, idx);
    }


    public static String getTravelModeText(PoiItem poi) {
        return getTextOrNullAtIndex(poi, 3);
    }

    public static String getTextOrNullAtIndex(PoiItem poi, int slotKey) {
        ContentItem item = poi.getContent(slotKey);
        if (item == null || item.getText() == null || item.getText().length() == 0) {
            return null;
        }
        return item.getText();
    }

    public static String getTravelModeTextByIndex(PoiItem poi, ObjectList objectList) {
        int idx = findSlot(poi.getId(), objectList, 53, 3);
        if (idx == -1) {
            return null;
        }
        return getTextOrNullAtIndex(poi, idx);
    }


    /**
     * Counts referenced POIs whose type's first category is not 5, 6 or 7. Failed lookups are not
     * counted, and no counted step gives null. Three counted steps give "3&nbsp;" followed by the
     * steps message.
     */
    public static String buildStepsLabel(PoiItem poi, int param, TourContext tourContext) {
        PoiList ref = poi.getRefList(param);
        int count = 0;

        // Each reference is resolved separately, so one failed lookup skips only that step and the
        // loop goes on.
        for (int i=0 ; i < ref.size() ; i++) {
            PoiRef r = ref.get(i);
            try {
                PoiDetails item = tourContext.getDetails(r.getId());
                // The first type of the layer for the item's category decides whether it counts; a
                // null or empty type array is not counted.
                int[] hint = tourContext.getLayers().getLayer(item.getCategoryId()).getTypes();
                // Categories 5, 6 and 7 are not counted as steps
                if (hint != null && hint.length != 0
                        && hint[0] != 5
                        && hint[0] != 6
                        && hint[0] != 7 ) {
                    count++;
                }
            } catch (TourException ex) {
            }
        }
        if (count == 0) {
            return null;
        }

        return count + "&nbsp;" + Messages.get("tour.steps");
    }

}
