/*
 * Stores a URL once; fill replaces every "#ID" in it with the id, and a URL without "#ID" comes
 * back unchanged.
 */
package app.web.template;

/**
 * A named URL of the engine used as the template of a page: "#ID" in it stands for a POI's id.
 */
public class PageTemplate {

    private final String url;

    public PageTemplate(String url) {
        this.url = url;
    }

    /**
     * The URL of the page for the POI.
     */
    public String fill(String id) {
        return url.replace("#ID", id);
    }
}
