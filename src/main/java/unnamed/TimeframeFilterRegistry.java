/*
 * Builds one TimeframeFilter per FilterType when the class loads and keeps them for the life of
 * the process, so every caller shares the same filter objects.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import wc.utils.timeframes.filter.TimeframeFilter;

/**
 * The timeframe filters: one for each filter type, named after it.
 */
public final class TimeframeFilterRegistry {

    private static final TimeframeFilterRegistry instance = new TimeframeFilterRegistry();

    private final Map<String, TimeframeFilter> filters = new HashMap<String, TimeframeFilter>();

    private TimeframeFilterRegistry() {
        for (TimeframeFilter.FilterType type : TimeframeFilter.FilterType.values()) {
            TimeframeFilter filter = new TimeframeFilter(type.name());
            // Keyed by the filter's own name; getFilter looks up type.name(), so it finds a filter
            // only when getName returns the name passed to its constructor.
            filters.put(filter.getName(), filter);
        }
    }

    public static TimeframeFilterRegistry getInstance() {
        return instance;
    }

    public TimeframeFilter getFilter(TimeframeFilter.FilterType type) {
        return getFilterByName(type.name());
    }

    /** null when it holds none of that name */
    public TimeframeFilter getFilterByName(String name) {
        return filters.get(name);
    }
}
