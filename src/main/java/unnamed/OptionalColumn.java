/*
 * Differs from ColumnInfo only by its class, which marks the column as optional; the private
 * constructor makes of the only way to create one.
 */
package unnamed;

/**
 * An output column of a RowMapper that is left out of the record when its value is null, so
 * {@link DataRecord#has(String)} is false for it.
 */
public class OptionalColumn extends ColumnInfo {

    private OptionalColumn(int index, ColumnType type) {
        super(index, type);
    }

    public static OptionalColumn of(int index, ColumnType type) {
        return new OptionalColumn(index, type);
    }
}
