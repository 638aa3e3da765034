package wc.utils.jobqueue;

import java.util.ArrayDeque;
import java.util.Queue;

import wc.cf.server.cfsJobRequestData;
import wc.utils.logging.logging;

/**
 * The queue of report requests, first in first out, taken by the report runner.
 */
public class jobQueue {

    private static final jobQueue instance = new jobQueue();

    private final Queue<cfsJobRequestData> requests = new ArrayDeque<cfsJobRequestData>();
    /**
     * Counts every enqueue ever made, so ids keep rising after requests are taken.
     */
    private int lastJobId = 0;

    public static jobQueue getInstance() {
        return instance;
    }

    /** Queues the request and returns its job id: 1, 2, ... */
    public synchronized int enqueue(cfsJobRequestData request, boolean testing) {
        requests.add(request);
        ++lastJobId;
        // testing changes only the log line, not how the request is queued.
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin("jobQueue", "enqueue", "job(" + lastJobId + ") queued: " + request.frequencyGet()
                    + ", report type " + request.typeOfReportIndexGet() + (testing ? ", testing" : ""));
        return lastJobId;
    }

    /** The oldest request, removed from the queue, or null when it is empty. */
    public synchronized cfsJobRequestData poll() {
        return requests.poll();
    }
}
