/*
 * Holds a configuration that is its own config, plus a map of profile configurations looked up by
 * id.
 */
package c.a.o.u;

import java.util.HashMap;
import java.util.Map;

/**
 * A configuration of the session's services, and the configurations of its profiles by id.
 */
public class ThumbnailSource {

    private final Map<String, ThumbnailSource> profiles = new HashMap<>();

    public ThumbnailSource getConfig() {
        // Returns this same object, not a separate copy.
        return this;
    }

    /**
     * Null for an unknown profile.
     */
    public ThumbnailSource getProfile(String id) {
        return profiles.get(id);
    }
}
