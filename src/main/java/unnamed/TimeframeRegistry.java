/*
 * Maps exactly three labels to timeframesData made once at class load; the labels are the ones
 * DateStamps.parseRange accepts, and lookups are exact and case-sensitive.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import wc.utils.timeframes.timeframesData;

/**
 * The timeframes that a schedule can name.
 */
public final class TimeframeRegistry {

    private static final TimeframeRegistry instance = new TimeframeRegistry();

    private final Map<String, timeframesData> timeframes = new HashMap<String, timeframesData>();

    private TimeframeRegistry() {
        // Every caller asking for a label gets this same shared object, not a new one.
        timeframes.put("Yesterday", new timeframesData(timeframesData.SINGLE_DAY));
        timeframes.put("Last Week", new timeframesData(timeframesData.WEEKLY));
        timeframes.put("Last Month", new timeframesData(timeframesData.MONTHLY));
    }

    public static TimeframeRegistry getInstance() {
        return instance;
    }

    /** null for a name it does not hold */
    public timeframesData getTimeframe(String name) {
        return timeframes.get(name);
    }
}
