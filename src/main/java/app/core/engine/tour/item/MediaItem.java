/*
 * Immutable holder of a media slot's three strings, stored as given without any checks. For an
 * image, the data string takes the WxH form that ImageSizeUtil.parseSize reads.
 */
package app.core.engine.tour.item;

/**
 * A media slot of a POI: a file ("diaporama.swf" for a slideshow), its parameter string
 * (slideshow, audio or video parameters, or an image size "WxH") and a description.
 */
public class MediaItem {

    private final String fileName;
    private final String data;
    private final String description;

    public MediaItem(String fileName, String data, String description) {
        this.fileName = fileName;
        this.data = data;
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }

    public String getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }
}
