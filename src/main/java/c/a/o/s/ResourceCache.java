package c.a.o.s;

/**
 * The session's store of search resources.
 */
public class ResourceCache {
}
