package app.resources;

/**
 * Base class for all objects representing a particular part of a content
 */
public interface Component {
}
