/*
 * Only hasNext and close need implementing. next and current throw until overridden, and the label
 * falls back to the description, which defaults to an empty string.
 */
package unnamed;

import java.util.NoSuchElementException;

/**
 * A forward-only cursor over records: {@code while (it.hasNext()) { DataRecord r = it.next(); }},
 * then close. A cursor over a query result also releases its session on close when the query
 * was asked to.
 */
public interface DeviceIterator {

    /** Whether next has another record; calling it again does not move the cursor. */
    boolean hasNext();

    /**
     * Moves to the next record and returns it. A cursor that never has a record need not
     * implement it.
     *
     * @throws NoSuchElementException when there is no next record
     */
    default DataRecord next() {
        // Safe to keep only for a cursor whose hasNext is always false, since a caller that checks
        // hasNext never reaches it.
        throw new NoSuchElementException();
    }

    /**
     * The record last returned by next (null before the first).
     *
     * @throws UnsupportedOperationException when the cursor does not keep it
     */
    default DataRecord current() {
        throw new UnsupportedOperationException("current");
    }

    /** A short name of what the cursor reads, for messages; by default its description. */
    default String getLabel() {
        // Override getLabel to give a shorter name than the full description, such as a whole SQL
        // text.
        return getDescription();
    }

    /** What the cursor reads, e.g. its SQL text; empty when it has nothing to tell. */
    default String getDescription() {
        return "";
    }

    /** Frees the cursor's resources; calling it again does nothing. */
    void close();
}
