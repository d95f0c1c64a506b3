/*
 * Makes unique string keys for the whole process from one shared atomic counter, so two threads
 * never get the same key; the first key is 'k1', the next 'k2'.
 */
package app.core.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the unique keys under which services and values are stored. A key is a fresh URL-safe
 * string ("k" and a counter), so it may also travel in a URL parameter.
 */
public final class KeyGenerator {

    private static final AtomicInteger counter = new AtomicInteger();

    private KeyGenerator() {
    }

    public static String newKey() {
        return "k" + counter.incrementAndGet();
    }
}
