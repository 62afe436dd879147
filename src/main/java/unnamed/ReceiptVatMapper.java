/*
 * Turns each input VAT row into five output values in a fixed column order. defineColumns declares
 * the output layout without looking at the input columns, and mapRow fills an array whose
 * positions match those column indexes. Only the rate is transformed; the three totals pass
 * through, converted to amounts.
 */
package unnamed;

/**
 * Maps a ReceiptVat row to the VAT totals of a document as DocumentService.saveVatRates takes
 * them: VatRateValue, VatRateTaxFree (1 for the stored rate -1, with VatRateValue 0),
 * TotalRetailNetto, TotalRetailBrutto and TotalRetailVat.
 */
class ReceiptVatMapper implements RowMapper {

    @Override
    public ColumnMap defineColumns(ColumnMap inputColumns) {
        ColumnMap columns = ColumnMapFactory.create();
        // The indexes 0 to 4 must match the positions in the array that mapRow returns.
        columns.addColumn("VatRateValue", new ColumnInfo(0, ColumnType.BIGDECIMAL));
        columns.addColumn("VatRateTaxFree", new ColumnInfo(1, ColumnType.INTEGER));
        columns.addColumn("TotalRetailNetto", new ColumnInfo(2, ColumnType.BIGDECIMAL));
        columns.addColumn("TotalRetailBrutto", new ColumnInfo(3, ColumnType.BIGDECIMAL));
        columns.addColumn("TotalRetailVat", new ColumnInfo(4, ColumnType.BIGDECIMAL));
        return columns;
    }

    @Override
    public Object[] mapRow(ColumnMap inputColumns, Object[] inputRow) {
        // The input columns are found by name through inputColumns, so their order in the input
        // row does not matter.
        CashbackAmount rate = Amount.of(inputRow[inputColumns.getColumn("VatRate").getIndex()]);
        // Any negative rate counts as tax free: for example, rate 8 gives (8, 0, …) and rate -1
        // gives (0, 1, …).
        boolean taxFree = rate.isNegative();
        return new Object[] {taxFree ? Amount.ZERO : rate, taxFree ? 1 : 0,
            Amount.of(inputRow[inputColumns.getColumn("TotalNetto").getIndex()]),
            Amount.of(inputRow[inputColumns.getColumn("TotalBrutto").getIndex()]),
            Amount.of(inputRow[inputColumns.getColumn("TotalVat").getIndex()])};
    }
}
