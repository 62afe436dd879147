/*
 * Checks the ChangeSet date type made by ChangeSetFactory: day and time arithmetic, comparison,
 * formatting and parsing with SimpleDateFormat patterns, and conversion of record values, plus the
 * stopwatch the factory makes. Most assertions compare against toString, which gives yyyy-MM-dd
 * HH:mm:ss.SSS here.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChangeSetTest {

    @Test
    void dayArithmeticCrossesMonthAndYearEndsKeepingTheTime() {
        // ReportView: the to-date is a copy of today plus one day; the from-date must not move.
        ChangeSet from = ChangeSetFactory.of(2023, 12, 31, 10, 15, 0);
        // copy gives an independent value, so adding a day to it leaves from unchanged.
        ChangeSet to = from.copy();
        to.addDays(1);
        assertEquals("2024-01-01 10:15:00.000", to.toString());
        assertEquals("2023-12-31 10:15:00.000", from.toString());

        ChangeSet leap = ChangeSetFactory.of(2024, 3, 1);
        // 2024 is a leap year, so the day before 1 March is 29 February.
        leap.subtractDays(1);
        assertEquals("2024-02-29 00:00:00.000", leap.toString());
    }

    @Test
    void setTimeKeepsTheDayAndRejectsOutOfRangeFields() {
        // RunReportListener stretches a day to 23:59:59; AutoLabelPrintPanel lets hour 24 through.
        ChangeSet d = ChangeSetFactory.of(2024, 5, 7, 12, 30, 45);
        d.setTime(23, 59, 59);
        assertEquals("2024-05-07 23:59:59.000", d.toString());
        // setTime accepts hours up to 23; 24 throws.
        assertThrows(ChangeSetException.class, () -> d.setTime(24, 0, 0));
    }

    @Test
    void startOfDayReturnsMidnightAndLeavesTheReceiverAlone() {
        ChangeSet now = ChangeSetFactory.of(2024, 5, 7, 18, 0, 0);
        // startOfDay returns a new value, and the receiver keeps its 18:00.
        assertEquals("2024-05-07 00:00:00.000", now.startOfDay().toString());
        assertEquals("2024-05-07 18:00:00.000", now.toString());
    }

    @Test
    void daysBetweenCountsCalendarDaysFromTheArgument() {
        // InvoicePanel: due.daysBetween(issue) is the payment term; negative when due is earlier.
        ChangeSet issue = ChangeSetFactory.of(2024, 2, 28, 23, 59, 59);
        ChangeSet due = ChangeSetFactory.of(2024, 3, 1, 0, 0, 1);
        // The two times are only 24 hours and 2 seconds apart, but 28 February to 1 March 2024
        // spans two calendar days because 29 February lies between them.
        assertEquals(2, due.daysBetween(issue));
        assertEquals(-2, issue.daysBetween(due));
    }

    @Test
    void compareToOrdersByMomentDownToTheMillisecond() {
        ChangeSet a = ChangeSetFactory.of(1000L);
        assertTrue(a.compareTo(ChangeSetFactory.of(1001L)) < 0);
        assertTrue(ChangeSetFactory.of(1001L).compareTo(a) > 0);
        // A value made from a java.util.Date of the same millisecond compares equal.
        assertEquals(0, a.compareTo(ChangeSetFactory.fromDate(new java.util.Date(1000L))));
    }

    @Test
    void formatUsesSimpleDateFormatPatterns() {
        // The 42 ms added to the epoch time give the .042 the patterns show.
        ChangeSet d = ChangeSetFactory.of(ChangeSetFactory.of(2024, 1, 5, 7, 8, 9).toDate().getTime() + 42);
        assertEquals("05.01.2024 07:08:09.042", d.format("dd.MM.yyyy HH:mm:ss.SSS"));
        assertEquals("20240105 0708", d.format("yyyyMMdd HHmm"));
        assertEquals("24.01.05", d.format("yy.MM.dd"));
    }

    @Test
    void parseReadsWhatFormatWritesAndFailsOnBadInput() {
        // The properties hold dates written as yyyy-MM-dd HH:mm:ss.SSS; a plain date is midnight.
        assertEquals("2024-01-05 07:08:09.042", ChangeSetFactory.parse("2024-01-05 07:08:09.042").toString());
        assertEquals("2024-01-05 00:00:00.000", ChangeSetFactory.parse("2024-01-05").toString());
        assertEquals("2024-01-05 07:08:00.000", ChangeSetFactory.parse("dd.MM.yyyy HH:mm", "05.01.2024 07:08").toString());
        // A date written as dd.MM.yyyy does not match the default pattern.
        assertThrows(ChangeSetException.class, () -> ChangeSetFactory.parse("05.01.2024"));
        // 2023 is not a leap year, so 29 February is rejected.
        assertThrows(ChangeSetException.class, () -> ChangeSetFactory.of(2023, 2, 29));
    }

    @Test
    void createConvertsRecordValues() {
        // The Zmiana field arrives as a number of milliseconds or as a date.
        assertEquals(0, ChangeSetFactory.create(Long.valueOf(5000L)).compareTo(ChangeSetFactory.of(5000L)));
        assertEquals(5000L, ChangeSetFactory.create(new java.sql.Timestamp(5000L)).toDate().getTime());
        assertEquals(null, ChangeSetFactory.create(null));
        // A String is not converted, even one in the default format.
        assertThrows(ChangeSetException.class, () -> ChangeSetFactory.create("2024-01-05"));
    }

    @Test
    void stopwatchAddsUpRunsAndHoldsWhileStopped() throws InterruptedException {
        Stopwatch sw = ChangeSetFactory.createStopwatch();
        sw.start();
        Thread.sleep(30);
        sw.stop();
        long first = sw.getElapsed();
        assertTrue(first >= 30);
        Thread.sleep(30);
        // The elapsed time holds while stopped, and a second run adds to it instead of starting
        // over.
        assertEquals(first, sw.getElapsed());
        sw.start();
        Thread.sleep(30);
        sw.stop();
        assertTrue(sw.getElapsed() >= first + 30);
    }
}
