/*
 * Helpers for mappers: they make empty ColumnMaps, turn row values into ints, wrap record lists as
 * a STRUCT array value or as a cursor, and copy or merge records. The copy and merge helpers cast
 * their inputs, so they expect MutableDataRecord instances.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Creates ColumnMaps and converts the numbers the mappers read from result rows.
 */
public final class ColumnMapFactory {

    private ColumnMapFactory() {
    }

    public static ColumnMap create() {
        return new ColumnMap();
    }

    /**
     * A number read from a row (any Number, or its text) as an int; fractions are cut off.
     *
     * @throws NullPointerException when value is null
     * @throws NumberFormatException when the text is not a number
     */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            // Number.intValue cuts off the fraction toward zero, so 2.9 gives 2 and -2.9 gives -2.
            return ((Number) value).intValue();
        }
        // The text is trimmed and parsed as a BigDecimal, so " 12.50 " gives 12.
        // BigDecimal.intValue keeps only the low 32 bits of a larger integer part.
        return new BigDecimal(value.toString().trim()).intValue();
    }

    /** As {@link #toInt(Object)}, but null gives null. */
    public static Integer toInteger(Object value) {
        return value == null ? null : Integer.valueOf(toInt(value));
    }

    /** The records as a list value (a TABLE column). */
    public static RecordArray create(List<DataRecord> records) {
        ArrayValue array = new ArrayValue(ColumnType.STRUCT);
        for (DataRecord record : records) {
            // Each record becomes one element of the array, in list order.
            array.add(record);
        }
        return array;
    }

    /** A cursor over the records. */
    public static DeviceIterator fromRecords(DataRecord[] records) {
        Iterator<DataRecord> rows = Arrays.asList(records).iterator();
        return new DeviceIterator() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public DataRecord next() {
                return rows.next();
            }

            @Override
            public void close() {
                // close drains the remaining records, so hasNext is false afterwards and a caller
                // looping on it stops.
                while (rows.hasNext()) {
                    rows.next();
                }
            }
        };
    }

    /** A copy of the record whose fields can be set. */
    public static MutableDataRecord toMutable(DataRecord record) {
        MutableDataRecord copy = new MutableDataRecord();
        // Throws ClassCastException when the record is not a MutableDataRecord.
        MutableDataRecord source = (MutableDataRecord) record;
        for (String name : source.getNames()) {
            copy.put(name, source.getValue(name));
        }
        return copy;
    }

    /** The fields of both records; a field of second replaces the same field of first. */
    public static DataRecord merge(DataRecord first, DataRecord second) {
        MutableDataRecord merged = toMutable(first);
        MutableDataRecord source = (MutableDataRecord) second;
        for (String name : source.getNames()) {
            // first is copied before second's fields are written over the copy, so neither input
            // record changes.
            merged.put(name, source.getValue(name));
        }
        return merged;
    }
}
