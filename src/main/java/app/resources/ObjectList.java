package app.resources;

/**
 * A list of objects. This is intended as a read-only list (can only get values).
 */
public interface ObjectList extends Emptiable {
    /**
     * Gets the first object from the list.
     *
     * @return the object or null if list is empty.
     */
    public Object first();

    /**
     * Returns the first element that is an instance of clazz, or null when none matches.
     */
    public Object findInstance(Class clazz);

    /**
     * Gets the object at position i (zero based).
     *
     * @param i
     * @return the object
     */
    public Object getAt(int i);

    /**
     * @return the number of elements in the list
     */
    public int size();
}
