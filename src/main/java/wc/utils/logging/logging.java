/*
 * Picks the level once, when the class loads, as the index of the configured name in LEVELS, and
 * each ready check compares that index to a fixed threshold. The print methods do not check the
 * level themselves, so a line is filtered only when the caller tests the matching ready method
 * first.
 */
package wc.utils.logging;

import java.util.Arrays;
import java.util.List;

import unnamed.DateStamps;
import wc.utils.utilProperties;

/**
 * Prints log lines to standard output at the level set by "level" in utils/logging.properties:
 * err, min (the default), med or debug, each taking in those before it.
 */
public class logging {

    private static final List<String> LEVELS = Arrays.asList("err", "min", "med", "debug");

    private static final logging instance = new logging();

    /**
     * A name not in LEVELS, such as "info" or "Min", gives -1, which turns off every ready check
     * including perrReady.
     */
    private final int level = LEVELS.indexOf(utilProperties.getPropValue("logging", "level", "min"));

    public static logging getInstance() {
        return instance;
    }

    public boolean perrReady() {
        return level >= 0;
    }

    public boolean pminReady() {
        return level >= 1;
    }

    public boolean pmedReady() {
        return level >= 2;
    }

    public boolean pdebugReady() {
        return level >= 3;
    }

    public void perr(String component, String method, String message) {
        print(0, component, method, message);
    }

    public void pmin(String component, String method, String message) {
        print(1, component, method, message);
    }

    public void pmed(String component, String method, String message) {
        print(2, component, method, message);
    }

    public void pdebug(String component, String method, String message) {
        print(3, component, method, message);
    }

    public void perrStackTrace(String component, String method, Throwable e) {
        print(0, component, method, "stack trace:");
        // The trace goes to standard output after the header line, without the date prefix.
        e.printStackTrace(System.out);
    }

    private void print(int lineLevel, String component, String method, String message) {
        System.out.println(DateStamps.formatDateTime(DateStamps.nowMillis()) + " " + LEVELS.get(lineLevel) + " "
                + component + "." + method + " " + message);
    }
}
