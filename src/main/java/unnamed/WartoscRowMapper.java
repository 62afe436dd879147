/*
 * Row mapper that narrows input rows to three integer columns. The columns are found by name in
 * the input and placed at fixed positions 0, 1 and 2.
 */
package unnamed;

/**
 * Maps a parameter value of a product (TowWartosc): TowId, ParId and Wartosc as integers.
 */
class WartoscRowMapper implements RowMapper {

    @Override
    public ColumnMap defineColumns(ColumnMap inputColumns) {
        ColumnMap columns = ColumnMapFactory.create();
        columns.addColumn("TowId", new ColumnInfo(0, ColumnType.INTEGER));
        columns.addColumn("ParId", new ColumnInfo(1, ColumnType.INTEGER));
        columns.addColumn("Wartosc", new ColumnInfo(2, ColumnType.INTEGER));
        return columns;
    }

    @Override
    public Object[] mapRow(ColumnMap inputColumns, Object[] inputRow) {
        Object[] row = new Object[3];
        // Input indices are looked up by name for each row, so the input's column order does not
        // matter. Each value goes through toInteger.
        row[0] = ColumnMapFactory.toInteger(inputRow[inputColumns.getColumn("TowId").getIndex()]);
        row[1] = ColumnMapFactory.toInteger(inputRow[inputColumns.getColumn("ParId").getIndex()]);
        row[2] = ColumnMapFactory.toInteger(inputRow[inputColumns.getColumn("Wartosc").getIndex()]);
        return row;
    }
}
