/*
 * EngineImpl indexes these by path, so a repeated path keeps only the last mapping's action name.
 */
package core.platform.server.config;

/**
 * A path ("/map") served by the action of that name.
 */
public class PageMapping {
    public String name;
    public String path;
}
