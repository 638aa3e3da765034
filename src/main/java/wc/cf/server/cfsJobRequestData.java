/*
 * Carries one report request as plain mutable fields. The constructor fixes the server id, request
 * type and instance id; everything else starts at a default and is filled in by the setters.
 * frequencySet derives the start and stop times from the timeframe label, so it has to be called
 * before startDateTimeSet or stopDateTimeSet, or it overwrites their values. Nothing in the class
 * is synchronized.
 */
package wc.cf.server;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateStamps;
import wc.utils.timeframes.filter.TimeframeFilter;

/**
 * A report request for the job queue, filled in by the scheduler and read by the report runner.
 */
public class cfsJobRequestData {

    /**
     * Set once by the constructor; no setter changes them.
     */
    private final String serverId;
    private final int requestType;
    private final long instanceId;

    /**
     * These flags can only be switched on: scheduledReportSet and jettyInterfaceSet take no
     * argument and nothing sets them back to false.
     */
    private boolean scheduledReport = false;
    private boolean jettyInterface = false;
    private TimeframeFilter timeframeFilter = null;
    private boolean thresholdingForThisReport = false;
    private String reportDelivery = null;
    private String logfileConfiguration = null;
    private int urlDetails = 0;
    private String identity = null;
    private String serverAliasName = null;
    private int typeOfReportIndex = 0;
    private String reportTypeName = null;
    private boolean interactiveReport = false;
    private int idType = 0;
    private boolean anonymousIds = false;
    private String visitsForThisReport = null;
    private String selectedCategories = null;
    private List<String> selectedGroups = new ArrayList<String>();
    private final List<String> selectedIds = new ArrayList<String>();
    private String selectedUrls = null;
    /**
     * 0 means the report is not sent, matching the DeliveryChecks codes where 1 is email and 2 a
     * save directory.
     */
    private int howToReceiveReport = 0;
    private String otherEmailAddress = null;
    private String deliveryFormat = null;
    private String reportTemplate = null;
    private String classificationPolicyName = null;
    private String identityEmailAddress = null;
    private String identitySaveDirectory = null;
    private String frequency = null;
    /**
     * Both stay 0 until frequencySet or the setters run; an unknown timeframe label also leaves
     * them at 0.
     */
    private long startDateTime = 0;
    private long stopDateTime = 0;

    public cfsJobRequestData(String serverId, int requestType, long instanceId) {
        this.serverId = serverId;
        this.requestType = requestType;
        this.instanceId = instanceId;
    }

    /** The timeframe's name; also sets start and stop to its range, which the setters below can replace. */
    public void frequencySet(String name) {
        frequency = name;
        // Worked example: on a Wednesday, "Last Week" gives stop at 00:00 of the Sunday just past
        // and start one week earlier; called on a Sunday, stop is 00:00 that same day. "Last
        // Month" on any day of March gives 1 February to 1 March. A null name throws
        // NullPointerException in parseRange.
        long[] range = DateStamps.parseRange(name);
        startDateTime = range[0];
        stopDateTime = range[1];
    }

    public String frequencyGet() { return frequency; }
    public void startDateTimeSet(long millis) { startDateTime = millis; }
    public long startDateTimeGet() { return startDateTime; }
    public void stopDateTimeSet(long millis) { stopDateTime = millis; }
    public long stopDateTimeGet() { return stopDateTime; }

    public void scheduledReportSet() { scheduledReport = true; }
    public void jettyInterfaceSet() { jettyInterface = true; }
    public void timeframeFilterSet(TimeframeFilter filter) { timeframeFilter = filter; }
    public void thresholdingForThisReportSet(boolean enabled) { thresholdingForThisReport = enabled; }
    public boolean isThresholdingForThisReportEnabled() { return thresholdingForThisReport; }
    public void reportDeliverySet(String format) { reportDelivery = format; }
    public void logfileConfigurationSet(String configuration) { logfileConfiguration = configuration; }
    public void urlDetailsSet(int details) { urlDetails = details; }
    public int urlDetailsGet() { return urlDetails; }
    public void identitySet(String name) { identity = name; }
    public String identityGet() { return identity; }
    public void serverAliasNameSet(String name) { serverAliasName = name; }
    public String serverAliasNameGet() { return serverAliasName; }
    public void typeOfReportIndexSet(int index) { typeOfReportIndex = index; }
    public int typeOfReportIndexGet() { return typeOfReportIndex; }
    public void reportTypeNameSet(String name) { reportTypeName = name; }
    public void interactiveReportSet(boolean interactive) { interactiveReport = interactive; }
    public void idTypeSet(int type) { idType = type; }
    public int idTypeGet() { return idType; }
    public void anonymousIdsSet(boolean anonymous) { anonymousIds = anonymous; }
    public boolean anonymousIdsGet() { return anonymousIds; }
    public void visitsForThisReportSet(String visits) { visitsForThisReport = visits; }
    public void selectedCategoriesSet(String categories) { selectedCategories = categories; }
    /**
     * Copies the list, so later changes to the caller's list do not reach the request; groups
     * added earlier with selectedGroupsAdd are dropped.
     */
    public void selectedGroupsSet(List<String> groups) { selectedGroups = new ArrayList<String>(groups); }
    public void selectedGroupsAdd(String group) { selectedGroups.add(group); }
    /**
     * Ids are appended in call order and duplicates are kept; the list itself is never replaced.
     */
    public void selectedIdsAdd(String id) { selectedIds.add(id); }
    public void setSelectedUrls(String urls) { selectedUrls = urls; }
    public void howToReceiveReportSet(int how) { howToReceiveReport = how; }
    public void otherEmailAddressSet(String address) { otherEmailAddress = address; }
    public void deliveryFormatSet(String format) { deliveryFormat = format; }
    public void reportTemplateSet(String template) { reportTemplate = template; }
    public void classificationPolicyNameSet(String name) { classificationPolicyName = name; }
    public void identityEmailAddressSet(String address) { identityEmailAddress = address; }
    public void identitySaveDirectorySet(String directory) { identitySaveDirectory = directory; }
}
