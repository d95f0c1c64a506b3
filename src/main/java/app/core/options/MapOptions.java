package app.core.options;

/**
 * The options of the map pages of a session (MapOptionKeys.OPTIONS), handed to their renderers.
 */
public class MapOptions {
}
