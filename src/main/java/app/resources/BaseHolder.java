package app.resources;

import app.model.PageRequest;

/**
 * Base class for named object holders.
 */
public abstract class BaseHolder extends ContextHolder {

    public BaseHolder(PageRequest context) {
        super(context);
    }

    /**
     * Subclasses supply the name; NamedItem returns its stored field.
     */
    public abstract String getName();

}
