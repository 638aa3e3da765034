package wc.utils.timeframes;

/**
 * A report timeframe: single-day, weekly or monthly.
 */
public class timeframesData {

    public static final int SINGLE_DAY = 0;
    public static final int WEEKLY = 1;
    public static final int MONTHLY = 2;

    /**
     * Not checked: any value other than 0, 1 or 2 makes all three tests false.
     */
    private final int period;

    public timeframesData(int period) {
        this.period = period;
    }

    public boolean isSingleDay() {
        return period == SINGLE_DAY;
    }

    public boolean isWeekly() {
        return period == WEEKLY;
    }

    public boolean isMonthly() {
        return period == MONTHLY;
    }

    /** a weekly schedule runs on a day of week */
    public boolean scheduleDayOfWeekGet() {
        return isWeekly();
    }

    /** a monthly schedule runs on a day of month */
    public boolean scheduleDayOfMonthGet() {
        return isMonthly();
    }
}
