/*
 * Holds one action's name and the handler class that EngineImpl.getHandler creates for it by
 * reflection.
 */
package core.platform.server.config;

/**
 * An action name and the class of its handler.
 */
public class ActionMapping {
    public String name;
    public String className;
}
