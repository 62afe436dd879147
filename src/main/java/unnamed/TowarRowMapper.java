/*
 * Base RowMapper. defineColumns passes every column through, and mapRow returns a copy of the row
 * with trailing whitespace stripped from each String value; other types and leading blanks are
 * left untouched.
 */
package unnamed;

import java.util.Map;

/**
 * Maps a Towar row: every column of the row, texts without the trailing blanks of fixed-width
 * columns (codes and names compare as entered).
 */
class TowarRowMapper implements RowMapper {

    @Override
    public ColumnMap defineColumns(ColumnMap inputColumns) {
        ColumnMap columns = ColumnMapFactory.create();
        for (Map.Entry<String, ColumnInfo> column : inputColumns.entries().entrySet()) {
            columns.addColumn(column.getKey(), column.getValue());
        }
        return columns;
    }

    @Override
    public Object[] mapRow(ColumnMap inputColumns, Object[] inputRow) {
        // A shallow clone, so the caller's array is never modified; subclasses patch this copy.
        Object[] row = inputRow.clone();
        for (int i = 0; i < row.length; i++) {
            if (row[i] instanceof String) {
                row[i] = ((String) row[i]).stripTrailing();
            }
        }
        return row;
    }
}
