/*
 * Wraps one text value of a parameter list, fixed at construction and returned unchanged.
 */
package app.core.data.items;

/**
 * One value of a parameter list, such as a POI id.
 */
public class Param {

    private final String value;

    public Param(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
