/*
 * A named key/value store whose get and put lock the instance, so handlers and plug-ins can use it
 * concurrently. Keys are compared by equals and hashCode, and null values are never stored.
 */
package web.server;

import java.util.HashMap;
import java.util.Map;

/**
 * The player's registry: one synchronized map of the engine's and the plug-ins' services and of
 * the session, shared by every handler. Keys are unique objects.
 */
public class Context {

    private final String name;
    private final Map<Object, Object> values = new HashMap<>();

    public Context(String name) {
        this.name = name;
    }

    public synchronized Object get(Object key) {
        return values.get(key);
    }

    /**
     * A null value removes the key.
     */
    public synchronized void put(Object key, Object value) {
        // As a result, get cannot tell a removed key from one that was never put; both give null.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public String getName() {
        return name;
    }
}
