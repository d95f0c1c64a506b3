package app.resources;

import app.model.PageRequest;

/**
 * An item holder with a name.
 */
public class NamedItem extends BaseHolder {

    /**
     * The constructor always overwrites this default, so name may end up null.
     */
    public String name = "";
    public String alias = null;

    /**
     * Constructor using a name and a context.
     *
     * @param name    the name
     * @param context the page request context
     */
    public NamedItem(String name, PageRequest context) {
        super(context);
        this.name = name;
    }

    /**
     * Get the item name.
     *
     * @return the name
     */
    public String getName() {
        // Goes through getStoredName, so a subclass overriding that also changes getName.
        return this.getStoredName();
    }

    /**
     * Get the stored name.
     *
     * @return the name
     */
    public String getStoredName() {
        return this.name;
    }
}
