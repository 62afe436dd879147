/*
 * Case-insensitive lookup from column name to ColumnInfo, backed by a TreeMap ordered with
 * String.CASE_INSENSITIVE_ORDER.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

/**
 * Columns by name, matched without regard to case (the name first added keeps its spelling).
 * Describes the columns of a result row, or the output columns of a RowMapper.
 */
public class ColumnMap {

    private final TreeMap<String, ColumnInfo> columns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    ColumnMap() {
    }

    /** Adds the column; a name already present keeps its first entry. */
    public void addColumn(String name, ColumnInfo info) {
        // With putIfAbsent, a later "NAME" leaves an earlier "Name" in place, together with its
        // info.
        columns.putIfAbsent(name, info);
    }

    /** The column of that name, or null when there is none. */
    public ColumnInfo getColumn(String name) {
        return columns.get(name);
    }

    public boolean hasColumn(String name) {
        return columns.containsKey(name);
    }

    /** All columns, for building records. */
    Map<String, ColumnInfo> entries() {
        // Returns the live map, not a copy. Changes made through it alter this ColumnMap, and
        // iteration runs in case-insensitive name order.
        return columns;
    }
}
