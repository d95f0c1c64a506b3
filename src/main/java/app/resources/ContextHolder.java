package app.resources;

import app.model.PageRequest;

/**
 * Base class for object holding PageRequest.
 */
public class ContextHolder implements Component {

    /**
     * Set at construction and may be null.
     */
    public PageRequest context = null;

    public ContextHolder(PageRequest context) {
        this.context = context;
    }
}
