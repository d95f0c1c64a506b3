/*
 * Carries the name of an action, as RequestInfos stores it in a request's context.
 */
package app.core.server.request;

/**
 * The action that sent the player to the page being asked.
 */
public class RequestInfo {

    private final String name;

    public RequestInfo(String name) {
        this.name = name;
    }
}
