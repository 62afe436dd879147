/*
 * Copies two integer columns, found by name in whatever input column layout arrives, into a fixed
 * two-column output row.
 */
package unnamed;

/**
 * Maps a shop row (Sklep): SklepId and the warehouse it sells from, MagId.
 */
class SklepRowMapper implements RowMapper {

    @Override
    public ColumnMap defineColumns(ColumnMap inputColumns) {
        // The output positions 0 and 1 declared here must match the array slots that mapRow fills.
        ColumnMap columns = ColumnMapFactory.create();
        columns.addColumn("SklepId", new ColumnInfo(0, ColumnType.INTEGER));
        columns.addColumn("MagId", new ColumnInfo(1, ColumnType.INTEGER));
        return columns;
    }

    @Override
    public Object[] mapRow(ColumnMap inputColumns, Object[] inputRow) {
        Object[] row = new Object[2];
        row[0] = ColumnMapFactory.toInteger(inputRow[inputColumns.getColumn("SklepId").getIndex()]);
        row[1] = ColumnMapFactory.toInteger(inputRow[inputColumns.getColumn("MagId").getIndex()]);
        return row;
    }
}
