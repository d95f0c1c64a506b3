/*
 * A two-method iterator over strings, with Source able to hand out a new one that starts from the
 * beginning each time.
 */
package c.a.o.i.f;

/**
 * Strings one after the other.
 */
public interface StringIterator {

    boolean hasNext();

    String next();

    /**
     * Strings that can be gone through, from the first, again and again.
     */
    interface Source {
        StringIterator iterator();
    }
}
