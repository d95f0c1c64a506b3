/*
 * Maps int keys to objects. Every method is synchronized on the instance, so calls from several
 * threads run one at a time.
 */
package cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects kept by int key.
 */
public class IntCache {

    private final Map<Integer, Object> values = new HashMap<>();

    public synchronized Object get(int key) {
        return values.get(key);
    }

    public synchronized void put(int key, Object value) {
        values.put(key, value);
    }

    /**
     * Tells a key stored with a null value apart from a missing key, which get cannot do.
     */
    public synchronized boolean containsKey(int key) {
        return values.containsKey(key);
    }
}
