package wc.utils;

/**
 * The report types, by index.
 */
public class utilReportTypes {

    private static final String[] NAMES = { "Top Web Sites", "Top Categories", "Top Not Categorized Web Sites" };

    public static int getTopNonCatWebSitesIndex() {
        // Must stay the position of "Top Not Categorized Web Sites" in NAMES.
        return 2;
    }

    /** the type's name, "" for an unknown index */
    public static String getReportTypeInEnglish(int index) {
        return (index >= 0 && index < NAMES.length) ? NAMES[index] : "";
    }
}
