/*
 * Keeps the parameter map it is given rather than copying it, so later changes to that map show
 * through. Parameter order is whatever that map iterates in.
 */
package web.server.http;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request of the player's WebView: its query parameters, in order, and its attributes.
 */
public class Request {

    private final Map<String, String> parameters;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public Request(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    /**
     * Null for an absent name; a name given without "=" in the query reads as the empty string.
     */
    public String getParameter(String name) {
        return parameters.get(name);
    }

    /**
     * Follows query order when the map is the LinkedHashMap that EngineImpl.parseQuery builds.
     */
    public Enumeration getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Enumeration getAttributeNames() {
        return Collections.enumeration(attributes.keySet());
    }
}
