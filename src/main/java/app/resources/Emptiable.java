package app.resources;

/**
 * An item that may be an empty container.
 */
public interface Emptiable extends ItemFactory.Tag {
    
    /**
     * @return if this item is an empty container.
     */
    public boolean isEmpty();
}
