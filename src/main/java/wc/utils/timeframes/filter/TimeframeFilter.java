package wc.utils.timeframes.filter;

/**
 * A named filter of the times of day a report covers.
 */
public class TimeframeFilter {

    /**
     * REPORT is the only filter type.
     */
    public enum FilterType { REPORT }

    private final String name;

    /**
     * The name is kept as given; null is not rejected.
     */
    public TimeframeFilter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
