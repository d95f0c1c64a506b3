/*
 * Base of a movie part that owns one named parameter: AbstractArchive hands it that parameter's
 * value through parse and calls copy on it when the archive is copied.
 */
package app.model.movie.parts;

/**
 * A part of a movie that reads one parameter of it.
 */
public abstract class ArchiveComponent implements Cloneable {

    public final String paramName;

    /**
     * An optional part may lack its parameter.
     */
    public final boolean optional;

    protected ArchiveComponent(String paramName, boolean optional) {
        this.paramName = paramName;
        this.optional = optional;
    }

    /**
     * Reads the value of the parameter; false when it is not valid.
     */
    public abstract boolean parse(String value);

    /**
     * The list values of a parameter, separated by "|".
     */
    protected static String[] split(String value) {
        // An empty value gives no items; the -1 limit keeps empty items, so 'a||b' gives three and
        // 'a|' gives two.
        return value.length() == 0 ? new String[0] : value.split("\\|", -1);
    }

    ArchiveComponent copy() {
        try {
            // clone makes a field-by-field copy, and it cannot throw here because the class
            // implements Cloneable.
            return (ArchiveComponent) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
