package unnamed;

import java.util.Collection;
import java.util.Collections;

/**
 * The queries of one "queries" element of a query file; the table name fills "{0}" in each.
 */
public class QuerySet {

    private final String fileName;
    /**
     * Each query stays null until its setter runs, and its getter returns null until then.
     */
    private String tables = null;
    private String dailyCount = null;
    private String dailyStartTime = null;
    private String dailyStopTime = null;
    private String dailyExtract = null;
    private String dateFormat = null;

    public QuerySet(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setTables(String query) {
        tables = query;
    }

    public void setDailyCount(String query) {
        dailyCount = query;
    }

    public void setDailyStartTime(String query) {
        dailyStartTime = query;
    }

    public void setDailyStopTime(String query) {
        dailyStopTime = query;
    }

    public void setDailyExtract(String query) {
        dailyExtract = query;
    }

    public void setDateFormat(String format) {
        dateFormat = format;
    }

    /** lists the daily tables */
    public String getTableListQuery() {
        return tables;
    }

    /** the table query, when one was set */
    public Collection<String> getTables() {
        // A list of at most one element lets callers loop over it whether or not a query was set.
        // The list cannot be changed.
        return (tables == null) ? Collections.<String>emptyList() : Collections.singletonList(tables);
    }

    public String getCountQuery() {
        return dailyCount;
    }

    /** the first log time of a table, no row when it is empty */
    public String getStartTimeQuery() {
        return dailyStartTime;
    }

    public String getStopTimeQuery() {
        return dailyStopTime;
    }

    /** the rows that make up the text log */
    public String getConvertQuery() {
        return dailyExtract;
    }
}
