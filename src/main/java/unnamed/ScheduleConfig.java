/*
 * Keeps the schedule settings as shared static state: load supplies the properties and key prefix,
 * setSchedules the id list, and select picks which id the getters read. Calls must come in that
 * order; before load every getter gets its default, and before setSchedules the list is empty, so
 * select throws. Number getters fall back to 0 through NumberUtil, boolean getters give true only
 * for "true" in any case, and list getters split on commas.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import wc.utils.utilProperties;

/**
 * The report schedules. Each getter reads "&lt;prefix&gt;&lt;id&gt;.&lt;field&gt;" of the selected
 * schedule; text that is not set reads as "" unless said otherwise.
 */
public final class ScheduleConfig {

    private static Properties props = new Properties();
    private static String keyPrefix = "";
    private static List<String> scheduleIds = new ArrayList<String>();
    private static String selectedId = "";

    /** reads the schedules' properties file */
    public static void load(String path, String prefix) {
        props = utilProperties.load(path);
        keyPrefix = prefix;
    }

    /**
     * @param ids the schedule ids
     * @param scheduler the scheduler that checks them
     */
    public static void setSchedules(List<String> ids, CfsSchedulerThread scheduler) {
        // The caller's list is kept as is, not copied, so later changes to it change the count and
        // the ids that select sees.
        scheduleIds = ids;
    }

    public static int getScheduleCount() {
        return scheduleIds.size();
    }

    public static void select(int i) {
        // An index outside 0 to getScheduleCount() - 1 throws IndexOutOfBoundsException and leaves
        // the previous selection in place.
        selectedId = scheduleIds.get(i);
    }

    /** the schedule's id */
    public static String getScheduleLabel(int i) {
        return scheduleIds.get(i);
    }

    private static String get(String field, String defaultValue) {
        // For prefix "sched." and selected id "7", field "time" reads the key "sched.7.time".
        return props.getProperty(keyPrefix + selectedId + "." + field, defaultValue);
    }

    private static String get(String field) {
        return get(field, "");
    }

    /** the timeframe, such as "Yesterday" */
    public static String getScheduleName() { return get("name"); }
    /** the hour, such as "08 am" */
    public static String getTimeRange() { return get("time"); }
    public static String getDayOfWeek() { return get("dayofweek"); }
    public static String getDayOfMonth() { return get("dayofmonth"); }
    public static String getReportTypeName() { return get("reporttype"); }
    /**
     * Parses the same "reporttype" text that getReportTypeName returns, so a name that is not a
     * number gives index 0.
     */
    public static int getReportTypeIndex() { return NumberUtil.parseIntOrDefault(0, getReportTypeName()); }
    public static String getOtherEmailAddress() { return get("otheremail"); }
    public static String getTestStartTime() { return get("test.start"); }
    public static String getTestStopTime() { return get("test.stop"); }
    /** null when not set */
    public static String getJettyInterface() { return get("jetty", null); }
    public static String getTimeframeName() { return get("timeframefilter"); }
    public static boolean getThresholdingEnabled() { return Boolean.parseBoolean(get("thresholding")); }
    public static String getLogfileConfiguration() { return get("logfiles"); }
    public static int getUrlDetails() { return NumberUtil.parseIntOrDefault(0, get("urldetails")); }
    public static String getIdentity() { return get("identity"); }
    public static boolean isInteractive() { return Boolean.parseBoolean(get("interactive")); }
    public static int getIdType() { return NumberUtil.parseIntOrDefault(0, get("idtype")); }
    /** "0" when not set */
    public static String getAnonymousIds() { return get("anonymousids", "0"); }
    public static String getVisitsForReport() { return get("visits"); }
    /**
     * Each comma-separated entry is trimmed and empty ones are dropped, so " a, ,b" gives [a, b].
     */
    public static List<String> getSelectedGroups() { return StringUtil.tokens(get("groups"), ","); }
    public static List<String> getSelectedIds() { return StringUtil.tokens(get("ids"), ","); }
    public static String getSelectedCategories() { return get("categories"); }
    public static String getSelectedUrls() { return get("urls"); }
    /** DeliveryChecks code */
    public static String getHowToReceive() { return get("howtoreceive"); }
    public static String getDeliveryFormat() { return get("deliveryformat"); }
    public static String getReportTemplate() { return get("template"); }
    public static String getClassificationPolicyName() { return get("classificationpolicy"); }
}
