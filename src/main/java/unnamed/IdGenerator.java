/*
 * One static atomic counter serves every caller, so concurrent threads can draw ids without
 * locking.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids: 1, 2, ...
 */
public final class IdGenerator {

    private static final AtomicInteger counter = new AtomicInteger();

    public static int nextId() {
        return counter.incrementAndGet();
    }
}
