/*
 * Maps one input row into a six-column contract record: defineColumns fixes the output layout by
 * position and type, and mapRow fills an Object array in that same order, turning the integer
 * contract id into an identifier through the PosCache given to the constructor.
 */
package unnamed;

class ContractMapper implements RowMapper{
	private PosCache contractLoader;

	ContractMapper(PosCache contractLoader) {
		this.contractLoader = contractLoader;}

	@Override
	public ColumnMap defineColumns(ColumnMap inputColumns){
		ColumnMap columns = ColumnMapFactory.create();
		columns.addColumn("ContractId", new ColumnInfo(0,ColumnType.IDENTIFIER));
		columns.addColumn("IsActive", new ColumnInfo(1,ColumnType.INTEGER));
		columns.addColumn("ContractType", new ColumnInfo(2,ColumnType.INTEGER));
		columns.addColumn("ContractStart", new ColumnInfo(3,ColumnType.DATE));
		columns.addColumn("ContractEnd", new ColumnInfo(4,ColumnType.DATE));
		columns.addColumn("LastUpdate", new ColumnInfo(5,ColumnType.DATE));
		return columns;
	}

	@Override
	public Object[] mapRow(ColumnMap dest, Object[] inputRow){
		Object[] row = new Object[6];
		int contractId = ColumnMapFactory.toInt(inputRow[dest.getColumn("ContractId").getIndex()]);
		row[0] = contractLoader.fromInt(contractId);
		// The flag is parsed as an amount and only its sign is kept, so "5" gives 1, "0" gives 0
		// and "-2" gives -1.
		row[1] = Amount.parse(inputRow[dest.getColumn("isActive").getIndex()].toString()).signum();
		row[2] = inputRow[dest.getColumn("ContractType").getIndex()];
		row[3] = inputRow[dest.getColumn("ContractStart").getIndex()];
		row[4] = inputRow[dest.getColumn("ContractEnd").getIndex()];
		row[5] = inputRow[dest.getColumn("LastUpdate").getIndex()];
		return row;
	}

}
