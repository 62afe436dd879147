/*
 * Builds six output columns from a Receipt row. defineColumns fixes their positions 0 to 5, and
 * mapRow fills an array in that same order, so the two must change together. Input values are
 * found by name, and some input names differ from the output ones: DocNr, Type, and PosId with
 * ReceiptId.
 */
package unnamed;

/**
 * Maps a Receipt row to the document's DocId, DocNumber, DocumentType, OperationDate, IsPending
 * and ExternalId ("" when it has none).
 */
class ReceiptRowMapper implements RowMapper {

    @Override
    public ColumnMap defineColumns(ColumnMap inputColumns) {
        ColumnMap columns = ColumnMapFactory.create();
        columns.addColumn("DocId", new ColumnInfo(0, ColumnType.IDENTIFIER));
        columns.addColumn("DocNumber", new ColumnInfo(1, ColumnType.STRING));
        columns.addColumn("DocumentType", new ColumnInfo(2, ColumnType.INTEGER));
        columns.addColumn("OperationDate", new ColumnInfo(3, ColumnType.DATE));
        columns.addColumn("IsPending", new ColumnInfo(4, ColumnType.INTEGER));
        columns.addColumn("ExternalId", new ColumnInfo(5, ColumnType.STRING));
        return columns;
    }

    @Override
    public Object[] mapRow(ColumnMap inputColumns, Object[] inputRow) {
        // PosId and ReceiptId are read as ints, and the POS cache combines them into the single
        // DocId value of column 0.
        int posId = ColumnMapFactory.toInt(inputRow[inputColumns.getColumn("PosId").getIndex()]);
        int receiptId = ColumnMapFactory.toInt(inputRow[inputColumns.getColumn("ReceiptId").getIndex()]);
        // ExternalId is the only column given a default here; DocNr and OperationDate are passed
        // on as read.
        Object externalId = inputRow[inputColumns.getColumn("ExternalId").getIndex()];
        return new Object[] {PosCacheFactory.getInstance().fromParts(posId, receiptId),
            inputRow[inputColumns.getColumn("DocNr").getIndex()],
            ColumnMapFactory.toInteger(inputRow[inputColumns.getColumn("Type").getIndex()]),
            inputRow[inputColumns.getColumn("OperationDate").getIndex()],
            ColumnMapFactory.toInteger(inputRow[inputColumns.getColumn("IsPending").getIndex()]),
            externalId == null ? "" : externalId};
    }
}
