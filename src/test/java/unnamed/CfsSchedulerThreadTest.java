/*
 * Tests the scheduler that CfsServer.createScheduler builds from a properties file written into a
 * temporary directory. Schedule times and days are computed from the current hour and date, so
 * chosen entries are due now and the others are not. Each test calls checkSchedule or runNow and
 * then drains the singleton job queue, checking the requests' frequency text, time range and
 * report type. The queue is shared by all tests, so it is emptied before each one. The runNow test
 * also writes utils/TESTING_ONLY.properties under the working directory and deletes it afterwards.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wc.cf.server.cfsJobRequestData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.utilProductPaths;
import wc.utils.utilReportTypes;

/**
 * Through the scheduler as CfsServer makes it, on a configuration written for the current hour
 * and day.
 */
class CfsSchedulerThreadTest {

    /**
     * JUnit gives each test a fresh directory, and both the config file and the log folders go
     * inside it.
     */
    @TempDir
    Path dir;

    /**
     * Schedules are built from this hour, so each test assumes that checkSchedule runs within the
     * same hour.
     */
    final int hour = DateStamps.getCurrentHour();
    final LocalDate today = LocalDate.now();

    @BeforeEach
    void emptyQueue() {
        // The queue is a singleton, so requests left by an earlier test would otherwise appear in
        // this test's assertions.
        queued();
    }

    /** takes the queued requests off the queue, their timeframes in order */
    static List<String> queued() {
        List<String> frequencies = new ArrayList<String>();
        // Polls until null, so the queue is empty afterwards; the list holds each request's
        // frequencyGet in poll order.
        for (cfsJobRequestData jr = jobQueue.getInstance().poll(); jr != null; jr = jobQueue.getInstance().poll()) {
            frequencies.add(jr.frequencyGet());
        }
        return frequencies;
    }

    CfsSchedulerThread scheduler(String... lines) throws IOException {
        Path config = dir.resolve("cfs.properties");
        // Each call overwrites the same cfs.properties, so a later scheduler in the same test
        // replaces the earlier file.
        Files.write(config, Arrays.asList(lines));
        return CfsServer.createScheduler(config.toString());
    }

    /** as a schedule gives it: "08 am" */
    static String hourText(int hour) {
        // 0 maps to "12 am", 12 to "12 pm" and 13 to "1 pm"; hour 8 gives "8 am", with no leading
        // zero.
        return ((hour % 12 == 0) ? 12 : hour % 12) + ((hour < 12) ? " am" : " pm");
    }

    static String dayOfWeek(LocalDate day) {
        // Full English name such as "Tuesday", whatever the default locale.
        return day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    @Test
    void checkScheduleQueuesTheDueScheduleOfEachKindOnly() throws IOException {
        // Three entries are due now: daily at this hour, weekly on today's weekday and monthly on
        // today's day of month. Three are not: one an hour later, with (hour + 1) % 24 wrapping 23
        // to 0; one on tomorrow's weekday; and one on getDayOfMonth() % 28 + 1. That last value
        // never equals today: day 5 gives 6, and day 28 gives 1.
        scheduler("schedules=daily,weekly,monthly,later,otherday,othermonthday",
                "daily.name=Yesterday", "daily.time=" + hourText(hour),
                "weekly.name=Last Week", "weekly.time=" + hourText(hour), "weekly.dayofweek=" + dayOfWeek(today),
                "monthly.name=Last Month", "monthly.time=" + hourText(hour), "monthly.dayofmonth=" + today.getDayOfMonth(),
                "later.name=Yesterday", "later.time=" + hourText((hour + 1) % 24),
                "otherday.name=Last Week", "otherday.time=" + hourText(hour), "otherday.dayofweek=" + dayOfWeek(today.plusDays(1)),
                "othermonthday.name=Last Month", "othermonthday.time=" + hourText(hour),
                "othermonthday.dayofmonth=" + (today.getDayOfMonth() % 28 + 1)).checkSchedule();
        // Only the three due entries are expected, in the order of the schedules list.
        assertEquals(List.of("Yesterday", "Last Week", "Last Month"), queued());
    }

    /** the Otherwise report due now, with a log file from the day last week begins and one from today */
    CfsSchedulerThread otherwiseScheduler(boolean lastWeekLogs, String... more) throws IOException {
        // A fresh subdirectory for each call, so repeated calls in one test share no log files.
        Path logs = Files.createTempDirectory(dir, "logs");
        // Today's log is named yyyyMMdd.log, since BASIC_ISO_DATE has no separators.
        Files.createFile(logs.resolve(today.format(DateTimeFormatter.BASIC_ISO_DATE) + ".log"));
        if (lastWeekLogs) {
            // Dated the Sunday a week before this week's Sunday, the start of last week; without
            // it the report is expected not to be queued.
            Files.createFile(logs.resolve(lastSunday().minusWeeks(1).format(DateTimeFormatter.BASIC_ISO_DATE) + ".access.log"));
        }
        // Due on today's weekday, with the hour given as a plain 24-hour number rather than in the
        // am/pm form the schedules use.
        List<String> lines = new ArrayList<String>(List.of("otherwise.enabled=true", "otherwise.email=sites@reports.example",
                "otherwise.dayofweek=" + dayOfWeek(today), "otherwise.hour=" + hour, "log.directory=" + logs));
        lines.addAll(Arrays.asList(more));
        return scheduler(lines.toArray(new String[0]));
    }

    @Test
    void otherwiseReportIsQueuedWhenDueWithLogsForLastWeek() throws IOException {
        otherwiseScheduler(true).checkSchedule();
        cfsJobRequestData jr = jobQueue.getInstance().poll();
        assertEquals("Last Week", jr.frequencyGet());
        // The range runs from the start of last week's Sunday to the start of this week's, as a
        // Top Not Categorized Web Sites report.
        assertEquals(millis(lastSunday().minusWeeks(1).atStartOfDay()), jr.startDateTimeGet());
        assertEquals(millis(lastSunday().atStartOfDay()), jr.stopDateTimeGet());
        assertEquals(utilReportTypes.getTopNonCatWebSitesIndex(), jr.typeOfReportIndexGet());
        assertNull(jobQueue.getInstance().poll());
    }

    @Test
    void otherwiseReportIsNotQueuedWithoutLogsOrWhenAScheduleSendsItOrTheListIsInError() throws IOException {
        // Only today's log exists, so nothing is expected.
        otherwiseScheduler(false).checkSchedule();
        assertEquals(List.of(), queued());

        // A schedule for the same report type whose otheremail already holds the Otherwise
        // address; it is not due, yet its presence alone is expected to keep the Otherwise report
        // from being queued.
        otherwiseScheduler(true, "schedules=topnoncat", "topnoncat.name=Yesterday", "topnoncat.time=" + hourText((hour + 1) % 24),
                "topnoncat.reporttype=" + utilReportTypes.getTopNonCatWebSitesIndex(),
                "topnoncat.otheremail=boss@reports.example,sites@reports.example").checkSchedule();
        assertEquals(List.of(), queued());

        // List status 3 alone blocks queuing, even with last week's log present.
        otherwiseScheduler(true, "list.status=3").checkSchedule();
        assertEquals(List.of(), queued());
    }

    @Test
    void runNowQueuesTheTestingTimesAndNothingForAReversedRangeOrAnEmailWithoutServer() throws IOException {
        Path testing = Paths.get(utilProductPaths.createUtilsPath("TESTING_ONLY.properties"));
        try {
            Files.write(testing, List.of("scheduler.yesterday.time.start=01/Dec/2026:00:00:00",
                    "scheduler.yesterday.time.stop=02/Dec/2026:06:30:00"));
            // Neither schedule is due, since both run an hour from now, so only the runNow calls
            // put requests on the queue.
            CfsSchedulerThread scheduler = scheduler("schedules=saved,mailed",
                    "saved.name=Yesterday", "saved.time=" + hourText((hour + 1) % 24), "saved.howtoreceive=2",
                    "mailed.name=Yesterday", "mailed.time=" + hourText((hour + 1) % 24), "mailed.howtoreceive=1");
            scheduler.checkSchedule();

            // Schedule 0 is saved (howtoreceive=2); its request takes frequency customtimeframe
            // and the overridden range, and is both returned and queued.
            cfsJobRequestData jr = scheduler.runNow(0, true);
            assertEquals("customtimeframe", jr.frequencyGet());
            assertEquals(millis(LocalDateTime.of(2026, 12, 1, 0, 0)), jr.startDateTimeGet());
            assertEquals(millis(LocalDateTime.of(2026, 12, 2, 6, 30)), jr.stopDateTimeGet());
            assertSame(jr, jobQueue.getInstance().poll());

            // Schedule 1 is mailed (howtoreceive=1), and null is expected, as the test name puts
            // it, for an email without a server.
            assertNull(scheduler.runNow(1, true));

            Files.write(testing, List.of("scheduler.yesterday.time.start=02/Dec/2026:00:00:00",
                    "scheduler.yesterday.time.stop=01/Dec/2026:00:00:00"));
            // With start after stop, runNow returns null and queues nothing.
            assertNull(scheduler.runNow(0, true));
            assertEquals(List.of(), queued());
        } finally {
            Files.deleteIfExists(testing);
        }
    }

    /** this week's Sunday: today when it is Sunday */
    LocalDate lastSunday() {
        // getValue runs from 1 for Monday to 7 for Sunday, so % 7 gives 0 on Sunday; on a
        // Wednesday (3) it steps back 3 days.
        return today.minusDays(today.getDayOfWeek().getValue() % 7);
    }

    static long millis(LocalDateTime time) {
        // Request times are compared as epoch milliseconds in the system default zone.
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
