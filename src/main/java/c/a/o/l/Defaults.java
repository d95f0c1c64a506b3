/*
 * Hands out distinct values from one atomic counter that all callers share, so threads calling at
 * once still get different numbers.
 */
package c.a.o.l;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default values of the hidden constants. Each call gives a value that no other call gives, drawn
 * from one counter: intValue() gives the number, stringValue() "d" and the number.
 */
public final class Defaults {

    private static final AtomicInteger counter = new AtomicInteger();

    private Defaults() {
    }

    public static int intValue() {
        // The counter starts at zero, so the first call returns 1.
        return counter.incrementAndGet();
    }

    public static String stringValue() {
        return "d" + intValue();
    }
}
