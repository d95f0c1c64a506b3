/*
 * Turns a POI id into a page URL by filling the template's "#ID", and can add the client's display
 * mode as an extra query parameter.
 */
package app.render;

import app.core.Session;
import app.core.render.map.display.Modes;
import app.poi.PoiSearch;
import app.web.template.PageTemplate;

/**
 * Renders the result of a POI search: the URL of the page that shows the searched POI.
 */
public class SearchResultRenderer {

    public String render(Session session, PageTemplate template, String poiId, PoiSearch search, boolean inMode,
            Object displayMode) {
        // Passes every argument unchanged to the static renderDefault.
        return renderDefault(session, template, poiId, search, inMode, displayMode);
    }

    /**
     * The page of the POI from the template, asked in the client's display mode when inMode is
     * set and the client has one; null when the search found nothing or there is no template.
     */
    public static String renderDefault(Session session, PageTemplate template, String poiId, PoiSearch search,
            boolean inMode, Object displayMode) {
        // Only the template is null-checked: search must not be null, since getSearchEngine() is
        // called on it.
        if (template == null || search.getSearchEngine() == null) {
            return null;
        }
        String url = template.fill(poiId);
        // The mode is added after "&", so the template's URL is expected to already have a query
        // part; e.g. "poi.html?id=#ID" with id 7 and mode "list" gives "poi.html?id=7&" +
        // DISPLAY_MODE_KEY + "=list".
        return inMode && displayMode != null ? url + "&" + Modes.DISPLAY_MODE_KEY + "=" + displayMode : url;
    }
}
