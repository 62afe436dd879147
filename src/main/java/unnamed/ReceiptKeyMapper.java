/*
 * Reduces each input row to a single identifier column, built from the parsed POS id and receipt
 * id, in that order, through the shared PosCacheFactory instance rather than an injected cache.
 */
package unnamed;

/**Mapper zwraca jedynie identyfikator dokumentu
 */
class ReceiptKeyMapper implements RowMapper{
	
	@Override
	public ColumnMap defineColumns(ColumnMap inputColumns){
		ColumnMap columns = ColumnMapFactory.create();
		columns.addColumn("DocId", new ColumnInfo(0,ColumnType.IDENTIFIER));
		return columns;
	}
	
	@Override
	public Object[] mapRow(ColumnMap dest, Object[] inputRow){
		Object[] row = new Object[1];
		row[0] =PosCacheFactory.getInstance().createId(
			new int[] { 
				Amount.parse(inputRow[dest.getColumn("PosId").getIndex()].toString()).toInteger(),
				Amount.parse(inputRow[dest.getColumn("ReceiptId").getIndex()].toString()).toInteger()
		});
		return row;
	}
}
