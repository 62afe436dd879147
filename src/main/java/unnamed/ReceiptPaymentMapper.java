/*
 * Turns each selected payment row into three output columns: defineColumns fixes them at indexes 0
 * to 2, and mapRow fills them in that same order, so the two must change together.
 */
package unnamed;

/**
 * Maps a payment of a document, as ReceiptDao.readPayments selects it: the payment form's Name,
 * the CurrencyName and the Value paid in that currency.
 */
class ReceiptPaymentMapper implements RowMapper {

    @Override
    public ColumnMap defineColumns(ColumnMap inputColumns) {
        ColumnMap columns = ColumnMapFactory.create();
        columns.addColumn("Name", new ColumnInfo(0, ColumnType.STRING));
        columns.addColumn("CurrencyName", new ColumnInfo(1, ColumnType.STRING));
        columns.addColumn("Value", new ColumnInfo(2, ColumnType.BIGDECIMAL));
        return columns;
    }

    /** A missing name gives "", a missing value zero. */
    @Override
    public Object[] mapRow(ColumnMap inputColumns, Object[] inputRow) {
        // Input positions are looked up by column name, so the query's column order does not
        // matter, only that it names Name, CurrencyName and Value.
        Object name = inputRow[inputColumns.getColumn("Name").getIndex()];
        Object currencyName = inputRow[inputColumns.getColumn("CurrencyName").getIndex()];
        Object value = inputRow[inputColumns.getColumn("Value").getIndex()];
        return new Object[] {name == null ? "" : name, currencyName == null ? "" : currencyName,
            Amount.of(value).toBigDecimal()};
    }
}
