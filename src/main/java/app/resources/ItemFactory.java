package app.resources;

import app.model.PageRequest;

/**
 * Interface for all items to be cacheable into the LocalizedResources
 */
public interface ItemFactory {

    /**
     * Create a component from current context.
     *
     * @param context PageRequest identifying current context
     * @return the object created
     * @throws ResourceException if component creation failed.
     */
    public Component createComponent(PageRequest context, Tag tag) throws ResourceException;

    /**
     * different markers used by items (or Arrays of items) to create specific component
     */
    interface Tag {
    }

}
