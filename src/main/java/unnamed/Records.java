/*
 * Static helpers that copy records field by field; both methods cast their arguments to
 * MutableDataRecord, so any other DataRecord throws ClassCastException.
 */
package unnamed;

/**
 * Copies and combines records. The records given must be MutableDataRecords (every record the
 * database layer and the program build is one).
 */
public final class Records {

    private Records() {
    }

    /**
     * A new record with every field of first, and the fields of second that first lacks (names
     * compared without regard to case): on a clash the value of first wins.
     */
    public static MutableDataRecord merge(DataRecord first, DataRecord second) {
        // Starts from a copy of first, so neither input is changed by the merge.
        MutableDataRecord result = toMutable(first);
        MutableDataRecord other = (MutableDataRecord) second;
        for (String name : other.getNames()) {
            if (!result.has(name)) {
                result.put(name, other.getValue(name));
            }
        }
        return result;
    }

    /** A new record with the same fields and values (nested records and lists are shared). */
    public static MutableDataRecord toMutable(DataRecord record) {
        MutableDataRecord source = (MutableDataRecord) record;
        MutableDataRecord copy = new MutableDataRecord();
        // Fields are copied in the order getNames returns them.
        for (String name : source.getNames()) {
            copy.put(name, source.getValue(name));
        }
        return copy;
    }
}
