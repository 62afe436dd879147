/*
 * Copies a receipt header into five columns: an identifier built by the PosCache from the parsed
 * POS and receipt ids, the operation date, the type as an int, the external id as a string and the
 * pending flag.
 */
package unnamed;

/**Kopiuje nagłówki paragonów
 */
class ReceiptHeaderMapper implements RowMapper{
	
	PosCache	receiptLoader;

	ReceiptHeaderMapper(PosCache receiptLoader){
		this.receiptLoader = receiptLoader;
	}
	
	@Override
	public ColumnMap defineColumns(ColumnMap inputColumns){
		ColumnMap columns = ColumnMapFactory.create();
		columns.addColumn("DocId", new ColumnInfo(0,ColumnType.IDENTIFIER));
		columns.addColumn("DateTime", new ColumnInfo(1,ColumnType.DATE));
		columns.addColumn("Type", new ColumnInfo(2,ColumnType.INTEGER));
		columns.addColumn("ExternalId", new ColumnInfo(3,ColumnType.STRING));
		columns.addColumn("IsPending", new ColumnInfo(4,ColumnType.INTEGER));
		return columns;
	}
	

	@Override
	public Object[] mapRow(ColumnMap dest, Object[] inputRow){
		Object[] row = new Object[5];
		
		// Both ids are required: each cell is read through toString and parsed before the two are
		// combined into the DocId.
		Integer receiptId = Amount.parse(inputRow[dest.getColumn("ReceiptId").getIndex()].toString()).toInteger();
		Integer posId = Amount.parse(inputRow[dest.getColumn("PosId").getIndex()].toString()).toInteger();
		
		//DocId
		row[0]= receiptLoader.fromParts(posId.intValue(),receiptId.intValue());
		//DateTime
		row[1]= inputRow[dest.getColumn("OperationDate").getIndex()];
		//Type
		row[2]= Amount.parse(inputRow[dest.getColumn("Type").getIndex()].toString()).toInteger().intValue();
		//ExternalId
		row[3]= (inputRow[dest.getColumn("ExternalId").getIndex()] != null) ? inputRow[dest.getColumn("ExternalId").getIndex()].toString() : "";
		//IsPending
		row[4]= (Integer)inputRow[dest.getColumn("IsPending").getIndex()];
		
		// ExternalId becomes "" when it is null, while IsPending is cast directly to Integer, so
		// that cell must hold an Integer or null.
		return row;
	}

}
