/*
 * Builds ChangeSets from fields, epoch milliseconds, java.util.Date, record values or text, and
 * caches compiled DateTimeFormatters by pattern string. Every field-based or parse path turns
 * java.time exceptions into ChangeSetException, so callers handle a single exception type. The
 * cache is shared by all ChangeSet.format calls through the singleton and lives until reset clears
 * it.
 */
package unnamed;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates ChangeSets (dates in the local time zone) and Stopwatches. The single instance keeps
 * the compiled date patterns used by ChangeSet.format and parse.
 */
public final class ChangeSetFactory {

    /** Pattern of {@link #parse(String)}: a date, optionally with a time to the millisecond. */
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd[ HH:mm[:ss[.SSS]]]";

    private static final ChangeSetFactory INSTANCE = new ChangeSetFactory();

    /**
     * A concurrent map lets several threads format without a lock; entries are removed only by
     * reset.
     */
    private final Map<String, DateTimeFormatter> formatters = new ConcurrentHashMap<>();

    private ChangeSetFactory() {
    }

    public static ChangeSetFactory getInstance() {
        return INSTANCE;
    }

    /** Drops the compiled date patterns; they are compiled again on next use. */
    public void reset() {
        formatters.clear();
    }

    DateTimeFormatter formatter(String pattern) {
        // Check-then-put without a lock: two threads may compile the same pattern at once, and the
        // later put replaces an equal formatter.
        DateTimeFormatter formatter = formatters.get(pattern);
        if (formatter == null) {
            try {
                formatter = DateTimeFormatter.ofPattern(pattern);
            } catch (IllegalArgumentException ex) {
                throw new ChangeSetException("Invalid date pattern: " + pattern, ex);
            }
            formatters.put(pattern, formatter);
        }
        return formatter;
    }

    /** The current moment. */
    public static ChangeSet now() {
        return new ChangeSet(LocalDateTime.now());
    }

    /**
     * Midnight of the given day; month is 1 to 12.
     *
     * @throws ChangeSetException when the fields do not form a valid date
     */
    public static ChangeSet of(int year, int month, int day) {
        return of(year, month, day, 0, 0, 0);
    }

    /** @throws ChangeSetException when the fields do not form a valid date and time */
    public static ChangeSet of(int year, int month, int day, int hour, int minute, int second) {
        try {
            // LocalDateTime.of checks every range, so day 30 of month 2 or hour 24 throws, and
            // that becomes a ChangeSetException.
            return new ChangeSet(LocalDateTime.of(year, month, day, hour, minute, second));
        } catch (DateTimeException ex) {
            throw new ChangeSetException("Invalid date " + year + "-" + month + "-" + day + " "
                    + hour + ":" + minute + ":" + second, ex);
        }
    }

    /** The moment given in milliseconds since 1970-01-01 00:00 UTC. */
    public static ChangeSet of(long millis) {
        // The instant is read in the system default zone, so the same millis give different
        // wall-clock times under different zones.
        return new ChangeSet(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
    }

    /** The same moment as date (also a java.sql.Date or Timestamp); null gives null. */
    public static ChangeSet fromDate(Date date) {
        return date == null ? null : of(date.getTime());
    }

    /**
     * Converts a record value: a java.util.Date (or subclass) or a Number of milliseconds since
     * 1970; null gives null.
     *
     * @throws ChangeSetException for any other kind of value
     */
    public static ChangeSet create(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return fromDate((Date) value);
        }
        if (value instanceof Number) {
            // Any Number is cut to a long first, so a fractional 1500.9 becomes 1500 milliseconds.
            return of(((Number) value).longValue());
        }
        throw new ChangeSetException("Not a date value: " + value, null);
    }

    /** A separate ChangeSet equal to date, so changing one leaves the other alone. */
    public static ChangeSet copy(ChangeSet date) {
        return date.copy();
    }

    /** Parses yyyy-MM-dd, optionally followed by HH:mm, HH:mm:ss or HH:mm:ss.SSS. */
    public static ChangeSet parse(String text) {
        return parse(DEFAULT_PATTERN, text);
    }

    /**
     * Parses text with a SimpleDateFormat-style pattern; a pattern without time fields gives
     * midnight.
     *
     * @throws ChangeSetException when the pattern is invalid or the text does not match it
     */
    public static ChangeSet parse(String pattern, String text) {
        DateTimeFormatter formatter = getInstance().formatter(pattern);
        try {
            // parseBest tries a full date-time first and falls back to a date alone. Text holding
            // only the date part of the default pattern yields a LocalDate, which becomes
            // midnight. A time with only hours and minutes gets zero seconds.
            TemporalAccessor parsed = formatter.parseBest(text, LocalDateTime::from, LocalDate::from);
            return new ChangeSet(parsed instanceof LocalDateTime
                    ? (LocalDateTime) parsed : ((LocalDate) parsed).atStartOfDay());
        } catch (DateTimeException ex) {
            // The text and the pattern both go into the message, and the java.time error stays as
            // the cause.
            throw new ChangeSetException("Cannot parse date '" + text + "' with pattern '" + pattern + "'", ex);
        }
    }

    public static Stopwatch createStopwatch() {
        return new Stopwatch();
    }

    /** The date of the record's field as a ChangeSet; a NULL value gives null. */
    public static ChangeSet getChangeSet(DataRecord record, String name) {
        return fromDate(record.getDate(name));
    }
}
