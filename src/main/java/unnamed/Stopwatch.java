package unnamed;

/**
 * Measures the time since it was made.
 */
public final class Stopwatch {

    private final long startMillis = System.currentTimeMillis();

    public long getElapsedMillis() {
        // Wall-clock time, so a clock change while it runs can make the result jump or go
        // negative.
        return System.currentTimeMillis() - startMillis;
    }
}
