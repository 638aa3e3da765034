/*
 * Runs an endless hourly loop that reloads the schedule configuration, decides which scheduled
 * reports are due, and queues a job request for each due report. After the schedules it decides
 * whether to queue the weekly Top Not Categorized report for the Otherwise address. checkSchedule
 * compares each schedule's configured day and hour with the current ones and hands due schedules
 * to runNow, which builds and enqueues the request and returns it. waitUntilNextHour sleeps
 * between passes, and lastCheckedHour makes a second pass within the same hour do nothing. runNow
 * works through static fields, so every instance shares those time values.
 */
package unnamed;

import java.util.Calendar;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.timeframes.filter.TimeframeFilter;
import wc.utils.timeframes.timeframesData;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;

public class CfsSchedulerThread implements Runnable {
       
    /**
     * Source name given to every log call in this class.
     */
    private static String schedulerThreadName = "cfsSchedulerThread";
        
    /**
     * Supplies the schedules, the Otherwise settings, the server alias, the email and SMTP servers
     * and the save directory used when building requests.
     */
    public cfsCfgMaster cfgMaster = null;
		
	private JobContext jobRequest = null;
	
	public static final String LINE_SEPARATOR = "\r\n";
	public static final int SECONDS_PER_MINUTE = 60;
	public String message = "";

    /**
     * Report window in milliseconds as computed by runNow; static, so shared across instances, and
     * a start not below the stop keeps the request from being queued.
     */
    private static long scheduleStartTime = 0;
    private static long scheduleStopTime = 0;
    
    /**
     * Testing times with a "[" prefix, in the form handed to DateStamps.parseDateTime.
     */
    private static String testStartTimeText = "";
    private static String testStopTimeText = "";
    private static String startDateText = "";
    private static String stopDateText = "";
    /**
     * Date and time halves of the selected schedule's test start and stop, filled only when both
     * test times are non-empty.
     */
    private static String startDatePart = "";
    private static String stopDatePart = "";
    private static String startTimePart = "";
    private static String stopTimePart = "";

    // get a job id from jobqueue when request is sent there
    private int jobId = -1;
		
	// the schedules and the Otherwise report are checked once an hour. the
	// Otherwise report is sent when the current day of week and hour match
	// the configured ones.
	
    /** instance handed to the schedule configuration */
    public static CfsSchedulerThread instance = null;

    /** only check the schedule when the hour changes. */
    private int lastCheckedHour = -1;

    /**
     * CfsSchedulerThread 
     */
    public CfsSchedulerThread(cfsCfgMaster c) {
        cfgMaster=c;
    }


    /**
     * run
     *<br>Purpose: thread startup
     *<br>Return: nothing
     */
    @Override
    public void run() {

        // Method name passed to the logger.
        String mn = "run";

        String name = Thread.currentThread().getName();
        // Keeps the second "-"-separated token of the thread's current name, so a name like
        // "pool-1-thread-3" becomes "scheduler-1" once renamed.
        String id = StringUtil.split(name, "-", 2);
        Thread.currentThread().setName("scheduler-" + id);

        // The loop never exits: each pass checks, then sleeps, and an exception from checkSchedule
        // is logged and followed by another wait, so one bad pass does not end the thread.
        do {
            try {

                checkSchedule();
       
                waitUntilNextHour();
				
            } catch (Exception e) {
                if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(schedulerThreadName, mn, e);
                if (logging.getInstance().perrReady()) logging.getInstance().perr(schedulerThreadName, mn, "caught exception. allow thread to keep running.");
                waitUntilNextHour();
            }
        } while(true);
    }


    /**
     * checkSchedule 
     * <br>Purpose:regularly check the schedule to see if any are ready.
     * <br>Return:nothing - sends request if all is ready.
     */
    public void checkSchedule() {

        int i;
        String frequency;
        String range;
        String start;
        String stop;
        String day;
        
        // Becomes true once any schedule sends the Top Not Categorized report to an address
        // containing the Otherwise address, which suppresses the separate Otherwise request below.
        boolean sentOtherwise = false;

        int hour;

        if (logging.getInstance().pmedReady()) logging.getInstance().pmed(schedulerThreadName, "check", "currentHour(" + DateStamps.getCurrentHour() + ")");
        // One pass per hour: lastCheckedHour starts at -1, so the first call runs, and it is set
        // to the current hour at the end on both branches.
        if (lastCheckedHour != DateStamps.getCurrentHour()) {

            boolean ready = true;

            // The file and cfgMaster's schedules are reloaded on each hourly pass, so
            // configuration edits take effect at the next hour change.
            ScheduleConfig.load(cfsCfgMaster.current.getConfigPath(), "");
            ScheduleConfig.setSchedules(cfgMaster.getSchedules(), instance);

            for (i = 0; i < ScheduleConfig.getScheduleCount(); i++) {

				// Each schedule starts out ready; only a failed day or hour check below clears it.
				ready = true;				

                // select makes schedule i current for every following ScheduleConfig getter, here
                // and in runNow.
                ScheduleConfig.select(i);

                // remember whether a schedule already sends the Top Not Categorized
                // report to the Otherwise address.
                sentOtherwise = sentOtherwise || (ScheduleConfig.getReportTypeIndex() == utilReportTypes.getTopNonCatWebSitesIndex()) &&
                    ScheduleConfig.getOtherEmailAddress().contains(cfgMaster.getOtherwiseEmailAddress());

                frequency = ScheduleConfig.getScheduleName();

                // time range looks like "08[am] 08[am]"
                range = ScheduleConfig.getTimeRange();

                //get start and stop from the list
                start = StringUtil.split(range," ", 1);
                // Second space-separated token of the range; with "08[am] 08[am]" both start and
                // stop are "08[am]".
                stop  = StringUtil.split(range, " ", 2);

                // check to see if this is a day need based on weekly or monthly timeframe
                day = "N/A";
                // The schedule name picks the timeframe, whose flags decide whether day holds a
                // day of week, a day of month, or stays "N/A".
                timeframesData tf = TimeframeRegistry.getInstance().getTimeframe(frequency);

                if (tf.scheduleDayOfWeekGet()) day = ScheduleConfig.getDayOfWeek();
                else if (tf.scheduleDayOfMonthGet()) day = ScheduleConfig.getDayOfMonth();

                // strip the am/pm
                hour = parseHour(start, stop);

                // Single-day schedules need only the hour to match; weekly and monthly ones check
                // the day first and the hour only when the day matches.
                if (tf.isSingleDay()){

                    // ignore hour check for testing
                    if (utilProperties.getPropValue("TESTING_ONLY","scheduler.check", "ERROR").equals("ignore")) {
                        // With the TESTING_ONLY property scheduler.check set to "ignore", a
                        // single-day schedule is ready on any hourly pass.
                        ready = true;
                        if (logging.getInstance().perrReady()) logging.getInstance().perr(schedulerThreadName, "check", "IGNORING \"" + frequency + "\" Hour Check for TESTING.");
                    } else {
                        if (DateStamps.getCurrentHour() != hour) {
                            ready = false;
                            if (logging.getInstance().pmedReady()) logging.getInstance().pmed(schedulerThreadName, "check", frequency + ":Hour NOT= CurrentHour");
                        }
                    }
                } else if (tf.isWeekly()){
                    if (!DateStamps.getCurrentDayOfWeek().equals(day)) {
                        ready = false;
                        if (logging.getInstance().pmedReady()) logging.getInstance().pmed(schedulerThreadName, "check", frequency + ":DayOfWeek(" + day + ") != CurrentDayOfWeek(" + DateStamps.getCurrentDayOfWeek() + ")");
                    }
                    // if the hour is wrong, the schedule is not ready
                    else if (DateStamps.getCurrentHour() != hour) {
                        ready = false;
                        if (logging.getInstance().pmedReady()) logging.getInstance().pmed(schedulerThreadName, "check", frequency + ":Hour(" + hour + ") != CurrentHour(" + DateStamps.getCurrentHour() + ")");
                    }
                } else if (tf.isMonthly()) {
                    // The configured day of month is compared as a number parsed with a 0 default,
                    // so "5" matches only on the 5th.
                    if (DateStamps.getCurrentDayOfMonth() != NumberUtil.parseIntOrDefault(0, day)) {
                        ready = false;
                        if (logging.getInstance().pmedReady()) logging.getInstance().pmed(schedulerThreadName, "check", frequency + ":DayOfMonth(" + day + ") != CurrentHour(" + DateStamps.getCurrentDayOfMonth() + ")");
                    }
                    // if the hour is wrong, the schedule is not ready
                    else if (DateStamps.getCurrentHour() != hour) {
                        ready = false;
                        if (logging.getInstance().pmedReady()) logging.getInstance().pmed(schedulerThreadName, "check", frequency + ":Hour(" + hour + ") != CurrentHour(" + DateStamps.getCurrentHour() + ")");
                    }
                } else {
                    if (logging.getInstance().perrReady()) logging.getInstance().perr(schedulerThreadName, "check", "ERROR:Unknown Frequency(" + frequency + ")");
                }
                
                if (!ready) {

                    if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, "check",
                        "NOT READY:" + ScheduleConfig.getScheduleLabel(i) + ":" + "scheduled(" + frequency + "," + day + "@" + hour +
                            "),current(" + DateStamps.getCurrentDayOfMonth() + "," + DateStamps.getCurrentDayOfWeek() + "," + DateStamps.getCurrentHour() + ")");
                } else {

                    if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, "check", 
                        "READY:" + ScheduleConfig.getScheduleLabel(i) + ":" + "scheduled(" + frequency + "," + day + "@" + hour +
                            "),current(" + DateStamps.getCurrentDayOfMonth() + "," + DateStamps.getCurrentDayOfWeek() + "," + DateStamps.getCurrentHour() + ")");
                                      
                    // runNow reselects schedule i and builds its own request; testing false means
                    // a normal enqueue, and the returned request is not needed here.
                    runNow(i, false);
                }
            }

			// ---------------------------------------------------------------
			// get otherwise program request ready
			// ---------------------------------------------------------------

            // if 'Otherwise' not enabled, quit
            if (!cfgMaster.isOtherwiseEnabled()) {
                
                // The Otherwise request is built only when every check in this chain passes:
                // enabled, not already covered by a schedule, not a secondary, list status not 3,
                // and the configured day and hour are now.
                if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, "check", "Otherwise program disabled.");
                
            } else if (sentOtherwise) {
            
                if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, "check", "Top Not Categorized report already being sent to sites@reports.example");
                
            } else if (array.getInstance().isSecondary()) {

                if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, "check", "Secondaries do not send Otherwise report");

            } else if (cfgMaster.getListStatus() == 3) {
            
                if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, "check", "List error, do not run Otherwise report. (" + cfsCfgMaster.listErrorMessage + ")");
                
			} else if (!DateStamps.getCurrentDayOfWeek().equals(cfgMaster.getOtherwiseDayOfWeek()) || 
				(DateStamps.getCurrentHour() != cfgMaster.getOtherwiseHour()) ) {
                
                if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, "check", "Otherwise program not ready. (" 
                        + cfgMaster.getOtherwiseDayOfWeek() 
						+ ", " 
						+ cfgMaster.getOtherwiseHour() 
						+ ")");
			
			} else {
            
				// declare and initialize job request object
                cfsJobRequestData jr = new cfsJobRequestData(ServerInfo.getServerId(), 2, JobContext.getInstanceId());
                
                // set values from schedule and configuration
                jr.scheduledReportSet();
                // Unlike runNow, the Otherwise request always gets the jetty interface and fixed
                // settings: REPORT filter, default thresholding, HTML delivery, all logfiles,
                // System identity and the Top Not Categorized report type.
                jr.jettyInterfaceSet();
                jr.timeframeFilterSet(TimeframeFilterRegistry.getInstance().getFilter(TimeframeFilter.FilterType.REPORT));
                jr.thresholdingForThisReportSet(ThresholdConfig.getDefaultThresholding());
                jr.reportDeliverySet(ReportDelivery.Format.HTML.getValue());
                jr.logfileConfigurationSet("all");
                jr.urlDetailsSet(1);
                jr.identitySet("System");                
                jr.serverAliasNameSet(cfgMaster.getServerAliasName());
                jr.typeOfReportIndexSet(utilReportTypes.getTopNonCatWebSitesIndex());               
                jr.interactiveReportSet(false);
                jr.idTypeSet(1);
                jr.anonymousIdsSet(false);
                jr.visitsForThisReportSet("true");
                jr.selectedCategoriesSet("");
	        // A freshly generated id is added as the request's selected group.
	        jr.selectedGroupsAdd("" + IdGenerator.nextId());
                jr.howToReceiveReportSet(DeliveryChecks.DEFAULT_DELIVERY);
                jr.otherEmailAddressSet(cfgMaster.getOtherwiseEmailAddress());

                // Fixed "Last Week" frequency; the start and stop read back below are the window
                // checked for data.
                jr.frequencySet("Last Week");

                // skip the report when there is no data for its timeframe
                if (cfgMaster.isImportMode() && cfsCfgMaster.xmgr.getXmlForTimeframe(jr.startDateTimeGet(),
                                                            jr.stopDateTimeGet()).isEmpty()) {
                    // In import mode the window is checked against imported XML, otherwise against
                    // raw logs; if either is empty nothing is queued, and lastCheckedHour prevents
                    // a retry until the configured day and hour recur.
                    if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, "check", "No import data for Otherwise report (" + DateStamps.formatDateTime(jr.startDateTimeGet()) + "-" + DateStamps.formatDateTime(jr.stopDateTimeGet()) + ")");
                    
                } else if (!cfgMaster.isImportMode() && cfsCfgMaster.xmgr.getLogsForTimeframe(jr.startDateTimeGet(),
                                                                jr.stopDateTimeGet()).isEmpty()) {
                    if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, "check", "No raw log data for Otherwise report (" + DateStamps.formatDateTime(jr.startDateTimeGet()) + "-" + DateStamps.formatDateTime(jr.stopDateTimeGet()) + ")");
                } else {
                
                        if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, "check", jr.frequencyGet() + ":" + "Otherwise program IS ready(" + DateStamps.getCurrentHour() + "->" + jr.isThresholdingForThisReportEnabled() + "," + jr.identityGet() + "," + jr.serverAliasNameGet() + "," + jr.typeOfReportIndexGet() + "," + jr.idTypeGet() + "," + jr.anonymousIdsGet() + "," + jr.urlDetailsGet() + "," + ")");

                        jr.reportTypeNameSet(utilReportTypes.getReportTypeInEnglish(jr.typeOfReportIndexGet()));
                        // The report type name is set before enqueueing so the queued request
                        // carries it; jobId keeps the id the queue returns.
                        jobId=jobQueue.getInstance().enqueue(jr, false);
                        
                }
            }
        } else {
            if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, "check", "This hour is the same as the previous hour, we have alread done our check, lets just let it sleep again");
        }
        // Recorded on both branches, so later calls within this hour fall into the else branch
        // above.
        lastCheckedHour = DateStamps.getCurrentHour(); // finalize the hour's check
    }


	/**
	 * runNow 
	 * <br>Purpose:run a scheduled report right now.
	 * <br>Return:the queued job request, or null if none was queued.
	 */
	public cfsJobRequestData runNow(Integer schedule, Boolean testing) {
            
                    // Stays null unless a request reaches the queue, so a null return means
                    // nothing was queued.
                    cfsJobRequestData reqData = null;

			// initialize job request object
	        ScheduleConfig.select(schedule);	        

            // The label feeds DateStamps.parseRange and the testing property keys, and becomes
            // "customtimeframe" when testing times apply.
            String label = ScheduleConfig.getScheduleName();

			// Both test times must be non-empty; each is split at the first space into its date
			// and time halves.
			if (!ScheduleConfig.getTestStartTime().equals("") && !ScheduleConfig.getTestStopTime().equals("")) {

                // "startDatePart startTimePart" form
				startDatePart = StringUtil.split(ScheduleConfig.getTestStartTime(), " ", 1);
				startTimePart = StringUtil.split(ScheduleConfig.getTestStartTime(), " ", 2);

				stopDatePart = StringUtil.split(ScheduleConfig.getTestStopTime(), " ", 1);
				stopTimePart = StringUtil.split(ScheduleConfig.getTestStopTime(), " ", 2);
			}

			// Cleared on each call because these fields are static.
			startDateText = "";
			stopDateText = "";

            // parseRange turns the schedule name into a two-element array holding the start and
            // stop in milliseconds.
            long[] scheduleStartStopTime = DateStamps.parseRange(label);
            scheduleStartTime = scheduleStartStopTime[0];
            scheduleStopTime = scheduleStartStopTime[1];

            // The property key uses the label's first token in lower case, so label "Last Week"
            // gives scheduler.last.time.start; "ERROR" is the fallback value compared below.
            String testingStartTime = utilProperties.getPropValue("TESTING_ONLY","scheduler." + StringUtil.getFirstToken(label, " ").toLowerCase() + ".time.start", "ERROR");
            String testingStopTime = utilProperties.getPropValue("TESTING_ONLY","scheduler." + StringUtil.getFirstToken(label, " ").toLowerCase() + ".time.stop", "ERROR");
			
            // The override applies only when both testing times are set; a lone start or stop is
            // ignored.
            if (!testingStartTime.equals("ERROR") && !testingStopTime.equals("ERROR")) {

                if (logging.getInstance().perrReady()) logging.getInstance().perr(schedulerThreadName, "runNow", "Using TESTING start time(" + testingStartTime + ")");
                testStartTimeText = "[" + testingStartTime;
                scheduleStartTime = DateStamps.parseDateTime(testStartTimeText);

                if (logging.getInstance().perrReady()) logging.getInstance().perr(schedulerThreadName, "runNow", "Using TESTING stop time(" + testingStopTime + ")");
                testStopTimeText = "[" + testingStopTime;
                scheduleStopTime = DateStamps.parseDateTime(testStopTimeText);

                // the testing times make this a custom timeframe
                label = "customtimeframe";
            }

            if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, "runNow", "OK: Lets send this request to the job queue.");

            // Equal start and stop also count as invalid; nothing is queued and null is returned.
            if (scheduleStartTime >= scheduleStopTime) {
                if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, "runNow", "ERROR: Start Time cannot be greater than Stop Time.");
            } else {
            if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, "runNow", "Ready to send request to the job queue.");

            // make sure the email and smtp servers exist before requesting a scheduled report by email
            if (DeliveryChecks.isEmailDelivery(NumberUtil.parseIntOrDefault(0, ScheduleConfig.getHowToReceive()))
                    && cfgMaster.getEmailServer().equals(ServerSettings.EMAIL_UNSET)
                            | cfgMaster.getSmtpServer().equals(ServerSettings.SMTP_UNSET))
            {
                // Reached only for email delivery with an unset email or SMTP server: | binds
                // tighter than &&, so the test reads email && (emailUnset | smtpUnset), and both
                // server lookups always run.
                if (cfgMaster.getEmailServer().equals(ServerSettings.EMAIL_UNSET)) {
                    if (logging.getInstance().perrReady()) logging.getInstance().perr(schedulerThreadName, "runNow", "ERROR:Unable to run Scheduled Reports:No Email Server is configured!");
                } else if (cfgMaster.getSmtpServer().equals(ServerSettings.SMTP_UNSET)) {
                    if (logging.getInstance().perrReady()) logging.getInstance().perr(schedulerThreadName, "runNow", "ERROR:Unable to run Scheduled Reports:No Email Server is configured!");
                }
            } else {

                // declare and initialize job request object
                cfsJobRequestData jr = new cfsJobRequestData(ServerInfo.getServerId(), 2, JobContext.getInstanceId());

                // set values from schedule and configuration
                jr.scheduledReportSet();

                String jetty = ScheduleConfig.getJettyInterface();
                // The jetty interface is set for a missing value, the text "null" in any case, or
                // "true" in any case; any other text leaves it off.
                if (jetty == null || jetty.equalsIgnoreCase("null")
                        || Boolean.parseBoolean(jetty)) {

                    jr.jettyInterfaceSet();
                }

                jr.timeframeFilterSet(TimeframeFilterRegistry.getInstance().getFilterByName(ScheduleConfig.getTimeframeName()));
                jr.thresholdingForThisReportSet(ScheduleConfig.getThresholdingEnabled());
                jr.logfileConfigurationSet(ScheduleConfig.getLogfileConfiguration());
                jr.urlDetailsSet(ScheduleConfig.getUrlDetails());
                jr.identitySet(ScheduleConfig.getIdentity());
                jr.serverAliasNameSet(cfgMaster.getServerAliasName());
                // The report type index is parsed from getReportTypeName with a 0 default.
                jr.typeOfReportIndexSet(NumberUtil.parseIntOrDefault(0, ScheduleConfig.getReportTypeName()));
                // The interactive flag is kept only in import mode.
                jr.interactiveReportSet(ScheduleConfig.isInteractive() && cfgMaster.isImportMode());
                jr.idTypeSet(ScheduleConfig.getIdType());
                // Ids are anonymous unless the setting is "0" or the report is interactive.
                if (ScheduleConfig.getAnonymousIds().equals("0") || ScheduleConfig.isInteractive()) {
                    jr.anonymousIdsSet(false);
                } else {
                    jr.anonymousIdsSet(true);
                }

                jr.visitsForThisReportSet(ScheduleConfig.getVisitsForReport());
                jr.selectedGroupsSet(ScheduleConfig.getSelectedGroups());

                for (String id : ScheduleConfig.getSelectedIds()) {
                    jr.selectedIdsAdd(cfsCfgMaster.formatSelectedId(id));
                }// for
				
                jr.selectedCategoriesSet(ScheduleConfig.getSelectedCategories());
                jr.setSelectedUrls(ScheduleConfig.getSelectedUrls());
                jr.howToReceiveReportSet(NumberUtil.parseIntOrDefault(0, ScheduleConfig.getHowToReceive()));
                jr.deliveryFormatSet(ScheduleConfig.getDeliveryFormat());
                jr.reportTemplateSet(ScheduleConfig.getReportTemplate());
                jr.classificationPolicyNameSet(ScheduleConfig.getClassificationPolicyName());
                jr.identityEmailAddressSet(null);
                // Default save directory from the configuration; the branch below may replace it
                // with the schedule's own directory.
                jr.identitySaveDirectorySet(cfgMaster.getReportSaveDirectory());
                // One field holds either a custom email address or a save directory, depending on
                // the delivery method; null or empty leaves the defaults in place.
                final String customEmailOrSaveDir = ScheduleConfig.getOtherEmailAddress();

                // the other address is an email address or a save directory, depending on delivery
                if (customEmailOrSaveDir != null) {
                    if (!customEmailOrSaveDir.equals("")) {
                        if (DeliveryChecks.isEmailDelivery(NumberUtil.parseIntOrDefault(0, ScheduleConfig.getHowToReceive()))) {
                            jr.otherEmailAddressSet(customEmailOrSaveDir);
                        } else if (DeliveryChecks.isSaveDirectory(NumberUtil.parseIntOrDefault(0, ScheduleConfig.getHowToReceive()))) {
                            jr.identitySaveDirectorySet(customEmailOrSaveDir);
                        }
                    }
                }
                
                jr.frequencySet(label);

                // finish empty timeframe
                if (label.equals("customtimeframe")) {
                    // For a custom timeframe the request is given the computed start and stop
                    // explicitly.
                    jr.startDateTimeSet(scheduleStartTime);
                    jr.stopDateTimeSet(scheduleStopTime);
                }

                if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, "runNow", ScheduleConfig.getScheduleLabel(schedule) + ":" + label + ":" + "schedule IS ready(" + DateStamps.getCurrentHour() + "->" + jr.isThresholdingForThisReportEnabled() + "," + jr.identityGet() + "," + jr.serverAliasNameGet() + "," + jr.typeOfReportIndexGet() + "," + jr.idTypeGet() + "," + jr.anonymousIdsGet() + "," + jr.urlDetailsGet() + "," + ")");

                if (cfgMaster == null && logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(schedulerThreadName, "runNow", "this.cfg IS NULL");
                }
                if (jobRequest == null && logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(schedulerThreadName, "runNow", "this.jr IS NULL");
                }

                jr.reportTypeNameSet(utilReportTypes.getReportTypeInEnglish(jr.typeOfReportIndexGet()));           
                // testing is passed through to the queue; the returned id overwrites jobId.
                jobId=jobQueue.getInstance().enqueue(jr, testing);                

                reqData = jr;

            } // if valid email config exists or response where sending not requested
            }

            return reqData;

    }
    
    /**
     * Sleeps between passes of run; any exception is logged and swallowed, so the caller's loop
     * continues.
     */
    public void waitUntilNextHour() {
        String mn = "waitUntilNextHour";
        try {
            Calendar cal = Calendar.getInstance();
            long millis = DateStamps.nowMillis();
            // DateStamps.offsetMillis shifts now before the calendar fields are read, but the
            // sleep length below is measured from the unshifted now; Calendar.set takes a 0-based
            // month, hence the minus one.
            long offsetMillis = millis + DateStamps.offsetMillis;
			
			// start fresh, removes current time
            cal.clear();

            // set the calendar to the start of the hour of the offset time
            cal.set(DateStamps.getYear(offsetMillis), DateStamps.getMonth(offsetMillis) - 1, DateStamps.getDayOfMonth(offsetMillis), DateStamps.getHour(offsetMillis), 0, 0);
			
			// subtract current millis from the calendar time, and finally add
			// five seconds so that the next hour is certainly in.
			long sleepLength = cal.getTime().getTime() - millis + 5000L;
            if (logging.getInstance().pmedReady()) logging.getInstance().pmed(schedulerThreadName, mn,
                    DateStamps.nowMillis() + ":" + DateStamps.formatTime(DateStamps.nowMillis()) + ":" +
                    "sleep(" + sleepLength + " ms)" + "," +
                    "current+sleep(" + (millis + sleepLength) + " ms)" + "," +
                    "current+sleep(" + DateStamps.formatTime(millis + sleepLength) + ")");

            ThreadUtil.sleep(sleepLength);
            if (logging.getInstance().pmedReady()) logging.getInstance().pmed(schedulerThreadName, mn,
                    DateStamps.nowMillis() + ":" + DateStamps.formatTime(DateStamps.nowMillis()) + ":" +
                    "Waking Up->" + DateStamps.formatDateTime(DateStamps.nowMillis()));

        } catch (Exception exception) {
            if (logging.getInstance().pminReady()) logging.getInstance().pmin(schedulerThreadName, mn, "Schedule was interrupted!");
        }
	}
    
    /**
    parses hour into integers to convert to 24 hour time
     */
    private int parseHour(String text, String amorpm) {
        // Converts to 0-23: with the AM marker 12 becomes 0 and other hours stay; otherwise 12
        // stays and other hours gain 12, so 8 becomes 20, and text parsed to the 0 default becomes
        // 12.
        int hour = NumberUtil.parseIntOrDefault(0, text);

        if (amorpm.equals(DateStamps.AM_MARKER)) {
            if (hour == 12) {
                hour = 0;
            }
        } else if (hour != 12) {
            hour = 12 + hour;
        }

        return hour;
    }
}
