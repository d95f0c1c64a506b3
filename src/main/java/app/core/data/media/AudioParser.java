/*
 * Turns an audio media's parameter string into an AudioRecord by letting UrlParam parse it and
 * copying its three values.
 */
package app.core.data.media;

import app.core.data.media.params.AudioParam;
import app.core.data.media.params.UrlParam;

/**
 * Reads the parameters of an audio media: "autoPlay=1&amp;delay=5&amp;label=..." (see UrlParam).
 */
public class AudioParser {

    public static AudioParam.AudioRecord parse(String param) {
        UrlParam url = new UrlParam();
        // A string without '?' is prefixed with one so that UrlParam reads all of it as the query;
        // for example, "autoPlay=1&delay=5" gives autoPlay true, delay 5 and label null.
        url.parse(param.indexOf('?') == -1 ? "?" + param : param);
        AudioParam.AudioRecord record = new AudioParam.AudioRecord();
        record.autoPlay = url.isAutoPlay();
        record.delay = url.getDelay();
        record.label = url.getLabel();
        return record;
    }
}
