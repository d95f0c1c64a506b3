/*
 * Hands out codes from one shared AtomicInteger, so concurrent callers never get the same value;
 * the first code is 1.
 */
package app.core.model.ids;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out the request codes of the activities the player starts for a result. They come from one
 * counter, so the codes of the scanner and of the device activities never meet in onActivityResult.
 */
public final class RequestCodes {

    private static final AtomicInteger counter = new AtomicInteger();

    private RequestCodes() {
    }

    public static int next() {
        return counter.incrementAndGet();
    }
}
