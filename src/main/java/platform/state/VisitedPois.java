/*
 * Wraps a mutable map that getVisited returns directly, so callers record visits through it;
 * access is not synchronized.
 */
package platform.state;

import java.util.HashMap;
import java.util.Map;

/**
 * The POIs the user has visited, by id.
 */
public class VisitedPois {

    private final Map<String, Object> visited = new HashMap<>();

    public Map<String, Object> getVisited() {
        return visited;
    }
}
