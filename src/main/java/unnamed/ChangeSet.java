/*
 * Wraps a LocalDateTime cut to milliseconds, and every mutator replaces the wrapped value, since
 * LocalDateTime itself never changes. Conversions to java.util.Date and java.sql.Date go through
 * the system default zone. Formatting goes through the shared pattern cache of ChangeSetFactory.
 */
package unnamed;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * A date and time of day in the local time zone, to the millisecond (the name is historical: it
 * is a plain date-time). It is mutable: setTime, addDays, subtractDays and addSeconds change this
 * object, so callers take a {@link #copy()} before changing a date they share. ChangeSetFactory
 * creates the instances.
 */
public final class ChangeSet implements Comparable<ChangeSet> {

    private LocalDateTime value;

    ChangeSet(LocalDateTime value) {
        // Anything below a millisecond is dropped, so 10:00:00.123456789 is kept as 10:00:00.123.
        this.value = value.truncatedTo(ChronoUnit.MILLIS);
    }

    /**
     * Sets the time of day and clears the milliseconds; the date stays.
     *
     * @throws ChangeSetException when a field is out of range (hour 0-23, minute and second 0-59)
     */
    public void setTime(int hour, int minute, int second) {
        try {
            // with(LocalTime) replaces the whole time including nanoseconds, which is why the
            // milliseconds end up zero.
            value = value.with(LocalTime.of(hour, minute, second));
        } catch (DateTimeException ex) {
            throw new ChangeSetException("Invalid time " + hour + ":" + minute + ":" + second, ex);
        }
    }

    public int getHour() {
        return value.getHour();
    }

    public int getMinute() {
        return value.getMinute();
    }

    /** Moves this date by whole calendar days, keeping the time of day; negative moves back. */
    public void addDays(int days) {
        // Month and year ends roll over, so day 31 of month 1 plus 1 day gives day 1 of month 2.
        value = value.plusDays(days);
    }

    public void subtractDays(int days) {
        value = value.minusDays(days);
    }

    public void addSeconds(int seconds) {
        // Seconds carry into minutes, hours and days, so 23:59:30 plus 45 gives 00:00:15 of the
        // next day.
        value = value.plusSeconds(seconds);
    }

    /** Returns a new ChangeSet at 00:00:00.000 of the same day; this one is unchanged. */
    public ChangeSet startOfDay() {
        return new ChangeSet(value.toLocalDate().atStartOfDay());
    }

    /**
     * Calendar days from other to this, ignoring the time of day: positive when this is the later
     * day, e.g. the 12th 08:00 against the 10th 23:00 gives 2.
     */
    public int daysBetween(ChangeSet other) {
        return (int) ChronoUnit.DAYS.between(other.value.toLocalDate(), value.toLocalDate());
    }

    public ChangeSet copy() {
        return new ChangeSet(value);
    }

    /** Formats with a SimpleDateFormat-style pattern such as "dd.MM.yyyy HH:mm:ss.SSS". */
    public String format(String pattern) {
        // The compiled formatter comes from the factory's cache, so each pattern is compiled once;
        // an invalid pattern throws ChangeSetException.
        return value.format(ChangeSetFactory.getInstance().formatter(pattern));
    }

    public int getYear() {
        return value.getYear();
    }

    /** Month of the year, 1 (January) to 12. */
    public int getMonth() {
        return value.getMonthValue();
    }

    /** Day of the month, 1 to 31. */
    public int getDay() {
        return value.getDayOfMonth();
    }

    public int getSecond() {
        return value.getSecond();
    }

    public int getMillisecond() {
        return value.get(ChronoField.MILLI_OF_SECOND);
    }

    /** Returns a new java.util.Date for the same moment. */
    public Date toDate() {
        return new Date(toMillis());
    }

    /** Returns a java.sql.Date for the same moment (for SQL DATE parameters). */
    public java.sql.Date toSqlDate() {
        return new java.sql.Date(toMillis());
    }

    private long toMillis() {
        // The local time is placed in the system default zone; a time skipped by a daylight-saving
        // change is moved forward, and an ambiguous one takes the earlier offset.
        return value.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Earlier dates order first. */
    @Override
    public int compareTo(ChangeSet other) {
        return value.compareTo(other.value);
    }

    /** The date as yyyy-MM-dd HH:mm:ss.SSS. */
    @Override
    public String toString() {
        return format("yyyy-MM-dd HH:mm:ss.SSS");
    }
}
