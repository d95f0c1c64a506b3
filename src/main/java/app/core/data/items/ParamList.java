/*
 * Pairs a slot's own value with a list of Param entries. size and getParamAt read that list, which
 * is kept as given, and getParamAt throws for an index outside 0..size()-1.
 */
package app.core.data.items;

import java.util.List;

/**
 * A parameter slot of a POI: a value of its own and a list of values.
 */
public class ParamList {

    private final String value;
    private final List<Param> params;

    public ParamList(String value, List<Param> params) {
        this.value = value;
        this.params = params;
    }

    public String getValue() {
        return value;
    }

    public int size() {
        return params.size();
    }

    public Param getParamAt(int i) {
        return params.get(i);
    }
}
