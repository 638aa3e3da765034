package wc.cf.server;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileListing;

/**
 * Finds the import (XML) files and the raw log files of a timeframe by the yyyyMMdd date that
 * begins their names.
 */
public class cfsXmlManager {

    private final String importDirectory;
    private final String logDirectory;

    public cfsXmlManager(String importDirectory, String logDirectory) {
        this.importDirectory = importDirectory;
        this.logDirectory = logDirectory;
    }

    public List<String> getXmlForTimeframe(long start, long stop) {
        return getFilesForTimeframe(importDirectory, start, stop);
    }

    public List<String> getLogsForTimeframe(long start, long stop) {
        return getFilesForTimeframe(logDirectory, start, stop);
    }

    /** the files in dir whose names begin with a date in [start, stop) */
    private static List<String> getFilesForTimeframe(String dir, long start, long stop) {
        List<String> found = new ArrayList<String>();
        for (String path : FileListing.listFiles(dir)) {
            String name = new File(path).getName();
            try {
                // Only the first 8 characters are parsed, as yyyyMMdd. A shorter name or a prefix
                // that is not a date throws, and the file is skipped.
                long day = LocalDate.parse(name.substring(0, Math.min(8, name.length())), DateTimeFormatter.BASIC_ISO_DATE)
                        .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
                // Start is inclusive and stop is exclusive, so a file dated on the stop day
                // belongs to the next timeframe.
                if (day >= start && day < stop) {
                    found.add(path);
                }
            } catch (DateTimeParseException e) {
                // not a dated file
            }
        }
        return found;
    }
}
