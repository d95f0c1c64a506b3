/*
 * EngineImpl turns each one into both a session parameter and a PageTemplate under the same name.
 */
package core.platform.server.config;

/**
 * A named URL template, given to the session as a parameter of that name.
 */
public class UrlMapping {
    public String name;
    public String url;
}
