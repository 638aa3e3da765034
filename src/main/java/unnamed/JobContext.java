package unnamed;

/**
 * The running instance of the server.
 */
public final class JobContext {

    /** this process's id */
    public static long getInstanceId() {
        // The operating system's process id, so it differs on each run of the server.
        return ProcessHandle.current().pid();
    }
}
