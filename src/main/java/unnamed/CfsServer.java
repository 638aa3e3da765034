package unnamed;

import java.util.concurrent.Executors;

import wc.cf.server.cfsCfgMaster;

/**
 * Starts the back end: loads the configuration and runs the hourly schedule check.
 * Usage: CfsServer [config path, default config/cfs.properties]
 */
public class CfsServer {

    public static void main(String[] args) {
        // The executor's thread is not a daemon, so the process keeps running after main returns
        // for as long as the scheduler runs.
        Executors.newSingleThreadExecutor().execute(createScheduler(args.length > 0 ? args[0] : "config/cfs.properties"));
    }

    /** Loads the configuration and makes the scheduler that checks it, as CfsSchedulerThread.instance. */
    static CfsSchedulerThread createScheduler(String configPath) {
        CfsSchedulerThread.instance = new CfsSchedulerThread(new cfsCfgMaster(configPath));
        return CfsSchedulerThread.instance;
    }
}
