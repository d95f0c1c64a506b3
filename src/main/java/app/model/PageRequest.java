package app.model;

/**
 * What a page is asked for: the request given to an ItemFactory.
 */
public interface PageRequest {
}
