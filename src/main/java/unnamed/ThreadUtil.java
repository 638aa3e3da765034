package unnamed;

/**
 * Thread helpers whose exceptions are left to the caller.
 */
public final class ThreadUtil {

    public static void sleep(long millis) throws InterruptedException {
        // An interrupt ends the sleep early with InterruptedException, which the caller must
        // handle.
        Thread.sleep(millis);
    }
}
