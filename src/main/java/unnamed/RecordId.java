/*
 * Wraps one long as an immutable value key. Equality, hashing and ordering all use that number
 * alone, so two ids with the same value can stand in for each other in sets, maps and sorting.
 */
package unnamed;

/**
 * Immutable key of a dictionary record (e.g. a product in a product list). IdFactory turns it into
 * an int; a value outside the int range cannot be turned.
 */
public final class RecordId {

    private final long value;

    public RecordId(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    /** Negative, zero or positive as this key is lower than, equal to or higher than other. */
    public int compareWith(RecordId other) {
        // Long.compare avoids the overflow a subtraction could hit; for example, 5 compared with 9
        // gives a negative result.
        return Long.compare(value, other.value);
    }

    @Override
    public boolean equals(Object obj) {
        // Only another RecordId with the same value is equal, and hashCode is consistent with
        // this.
        return obj instanceof RecordId && ((RecordId) obj).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    /** The key's number, e.g. "12". */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
