/*
 * Immutable pair used by ColumnMap to find where a named column sits in a row array and what type
 * of value it holds there.
 */
package unnamed;

/**
 * Position and kind of one column: the index into a row array and the value's ColumnType.
 */
public class ColumnInfo {

    private final int index;
    private final ColumnType type;

    public ColumnInfo(int index, ColumnType type) {
        this.index = index;
        this.type = type;
    }

    /** Index of the column's value in the row array (0-based). */
    public int getIndex() {
        return index;
    }

    public ColumnType getType() {
        return type;
    }
}
