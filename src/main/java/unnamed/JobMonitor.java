package unnamed;

/**
 * Watches a long job: handed in by the caller, which shows the progress and may cancel the job.
 */
public interface JobMonitor {

    void setMessage(String message);

    /** 0 to 100 */
    void setProgress(int percent);

    /**
     * True once the caller has cancelled the job.
     */
    boolean isCancelled();
}
