package app.resources;

/**
 * An array of objects. This is intended as a read-only list (can only get
 * values).
 */
public class ObjectArray implements ObjectList {
    /**
     * Shared empty instance whose values array is null; isEmpty and size treat that as zero
     * elements.
     */
    public static final ObjectArray EMPTY = new ObjectArray();

    public Object[] values;

    /**
     * Constructs a default empty ObjectArray
     */
    public ObjectArray() {
    }

    /**
     * Constructs an ObjectArray holding a copy of the given values.
     *
     * @param values the values to copy
     */
    public ObjectArray(Object[] values) {
        // Copies the array, so later changes to the caller's array do not show here; a null
        // argument throws NullPointerException.
        this.values = new Object[values.length];
        System.arraycopy(values, 0, this.values, 0, values.length);
    }

    /**
     * Constructs a new ObjectArray for the array of Java objects specified
     * as first argument followed by the list of objects specified as the
     * second argument
     *
     * @param values The first set of Java objects
     * @param list   The ObjectList containing the second set Java objects
     */
    public ObjectArray(Object[] values, ObjectList list) {
        // Concatenates both inputs, e.g. 2 values and a list of 3 give 5 slots, with list elements
        // at indexes 2 to 4.
        this.values = new Object[values.length + list.size()];
        System.arraycopy(values, 0, this.values, 0, values.length);
        for (int i = values.length; i < this.values.length; i++) {
            this.values[i] = list.getAt(i - values.length);
        }
    }

    /**
     * Gets the first object from the array.
     *
     * @return the object or null if list is empty.
     */
    public Object first() {
        // Also returns null when the first element itself is null.
        return (this.isEmpty()) ? null : this.values[0];
    }

    public Object findInstance(Class clazz) {
        // A null values array is scanned as empty; null elements never match isInstance.
        for (int i=0; values != null && i<values.length;i++) {
            if (clazz.isInstance(values[i])) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * Gets the object at position. If the given position is invalid the result
     * is not defined and depends on Java Array implementation.
     *
     * @param index
     * @return the object
     */
    public Object getAt(int index) {
        // Out-of-range indexes throw ArrayIndexOutOfBoundsException, and a null values array
        // throws NullPointerException.
        return this.values[index];
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * <p>The <code>equals</code> method implements an equivalence relation
     * on non-null object references: </p>
     * <ul>
     * <li>It is <i>reflexive</i>: for any non-null reference value <code>x</code>,
     *     <code>x.equals(x)</code> should return <code>true</code>.</li>
     * <li>It is <i>symmetric</i>: for any non-null reference values <code>x</code> and <code>y</code>,
     *     <code>x.equals(y)</code> should return <code>true</code> if and only if
     *     <code>y.equals(x)</code> returns <code>true</code>.</li>
     * <li>It is <i>transitive</i>: for any non-null reference values <code>x</code>, <code>y</code>, and <code>z</code>,
     *     if <code>x.equals(y)</code> returns <code>true</code> and <code>y.equals(z)</code> returns
     *     <code>true</code>, then <code>x.equals(z)</code> should return <code>true</code>.</li>
     * <li>It is <i>consistent</i>: for any non-null reference values <code>x</code> and <code>y</code>,
     *     multiple invocations of <code>x.equals(y)</code> consistently return <code>true</code> or
     *     consistently return <code>false</code>, provided no information used in equals comparisons
     *     on the objects is modified.</li>
     * <li>For any non-null reference value <code>x</code>, <code>x.equals(null)</code> should return <code>false</code>.</li>
     * </ul>
     * <p>The equals method for class <code>Object</code> implements the most
     * discriminating possible equivalence relation on objects; that is, for any non-null reference values
     * <code>x</code> and <code>y</code>, this method returns true if and only if
     * <code>x</code> and <code>y</code> refer to the same object (<code>x==y</code> has the value <code>true</code>).
     *
     * @param obj The reference object with which to compare.
     * @return <code>true</code> if this object is the same as the obj argument
     *         otherwise <code>false</code> is returned.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ObjectArray)) return false;

        ObjectArray theObj = (ObjectArray) obj;
        // A null array and a zero-length array compare equal.
        if (this.isEmpty()) return theObj.isEmpty();
        if (theObj.isEmpty()) return false;

        int theLen = values.length;
        if (theLen != theObj.values.length) return false;

        for (int i = 0; i < theLen; i++) {
            // Elements are compared by equals, in order.
            if (!java.util.Objects.equals(values[i], theObj.values[i])) return false;
        }

        return true;
    }

    public int hashCode() {
        return isEmpty() ? 0 : java.util.Arrays.hashCode(values);
    }

    // Emptiable

    public boolean isEmpty() {
        return (this.values == null || this.values.length == 0);
    }

    // ObjectList

    /**
     * @return the number of elements in the list
     */
    public int size() {
        return (this.values == null) ? 0 : this.values.length;
    }
}
