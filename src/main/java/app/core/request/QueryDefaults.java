package app.core.request;

/**
 * Default queries of the actions.
 */
public class QueryDefaults {

    /**
     * The query of the routes page that a stopped tour goes to: none.
     */
    public static String routesQuery = "";
}
