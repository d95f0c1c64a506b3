/*
 * Adds up use counts per key for one named statistic. Because record is synchronized, concurrent
 * calls add without losing counts.
 */
package app.core.history;

import java.util.HashMap;
import java.util.Map;

/**
 * A usage statistic of the player: its name and how it counts.
 */
public class Metric {

    public final String name;
    public final Object mode;
    private final Map<Object, Integer> counts = new HashMap<>();

    public Metric(String name, Object mode) {
        this.name = name;
        this.mode = mode;
    }

    /**
     * Counts count more uses of what.
     */
    public synchronized void record(Object what, int count) {
        Integer before = counts.get(what);
        // The first record of a key stores count as it is and later ones add to it, so record(a,
        // 2) then record(a, 3) leaves 5.
        counts.put(what, before == null ? count : before + count);
    }
}
