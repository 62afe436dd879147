/*
 * Maps a document row into a seven-column record whose identifier at index 0 is built by the
 * PosCache from two input integers, the POS id and the receipt id. The other columns are copied
 * through, except that the active flag is reduced to a sign and a missing pending owner becomes an
 * empty string.
 */
package unnamed;

class DocumentMapper implements RowMapper{
	private PosCache documentLoader;

	DocumentMapper(PosCache documentLoader) {
		this.documentLoader = documentLoader;}

	@Override
	public ColumnMap defineColumns(ColumnMap inputColumns){
		ColumnMap columns = ColumnMapFactory.create();
		columns.addColumn("DocId", new ColumnInfo(0,ColumnType.IDENTIFIER));
		columns.addColumn("IsActive", new ColumnInfo(1,ColumnType.INTEGER));
		columns.addColumn("Type", new ColumnInfo(2,ColumnType.INTEGER));
		columns.addColumn("DocNr", new ColumnInfo(3,ColumnType.STRING));
		columns.addColumn("IsPending", new ColumnInfo(4,ColumnType.INTEGER));
		columns.addColumn("PendingOwner", new ColumnInfo(5,ColumnType.STRING));
		columns.addColumn("LastUpdate", new ColumnInfo(6,ColumnType.DATE));
		return columns;
	}

	@Override
	public Object[] mapRow(ColumnMap dest, Object[] inputRow){
		Object[] row = new Object[7];
		// Both ids are converted with ColumnMapFactory.toInt before they are combined into the
		// identifier, so both cells must be present.
		int posId = ColumnMapFactory.toInt(inputRow[dest.getColumn("PosId").getIndex()]);
		int receiptId = ColumnMapFactory.toInt(inputRow[dest.getColumn("ReceiptId").getIndex()]);
		row[0] = documentLoader.fromParts(posId, receiptId);
		row[1] = Amount.parse(inputRow[dest.getColumn("isActive").getIndex()].toString()).signum();
		row[2] = inputRow[dest.getColumn("Type").getIndex()];
		row[3] = inputRow[dest.getColumn("DocNr").getIndex()];
		row[4] = inputRow[dest.getColumn("IsPending").getIndex()];
		// A null owner is stored as "" rather than null, and any other value is stored through its
		// toString.
		row[5] = (inputRow[dest.getColumn("PendingOwner").getIndex()] != null) ? inputRow[dest.getColumn("PendingOwner").getIndex()].toString() : "";
		row[6] = inputRow[dest.getColumn("LastUpdate").getIndex()];
		return row;
	}

}
