/*
 * Describes a single optional integer output column, ObslugaPartii at index 0, and fills it from
 * the input row's column of the same name.
 */
package unnamed;

/**
 * Maps the lot handling of a product (Towar.ObslugaPartii: the number of its lot settings
 * section); a NULL leaves the field out.
 */
class PartiaRowMapper implements RowMapper {

    @Override
    public ColumnMap defineColumns(ColumnMap inputColumns) {
        ColumnMap columns = ColumnMapFactory.create();
        columns.addColumn("ObslugaPartii", OptionalColumn.of(0, ColumnType.INTEGER));
        return columns;
    }

    @Override
    public Object[] mapRow(ColumnMap inputColumns, Object[] inputRow) {
        // The input index comes from the input column map, so the mapper does not depend on where
        // the query puts the column.
        Object obslugaPartii = inputRow[inputColumns.getColumn("ObslugaPartii").getIndex()];
        return new Object[] { ColumnMapFactory.toInteger(obslugaPartii) };
    }
}
