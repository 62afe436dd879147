/*
 * Maps a purchase-correction row into five values: two corrected totals as BigDecimal, two flags
 * as Boolean and one flag as an integer sign. mapRow writes the positions in the order
 * defineColumns declares them, and every amount falls back to zero when its input is missing.
 */
package unnamed;

class CorrectedPurchaseMapper implements RowMapper{

	@Override
	public ColumnMap defineColumns(ColumnMap inputColumns){
		ColumnMap columns = ColumnMapFactory.create();
		columns.addColumn("correctedtotalpurchasebrutto", new ColumnInfo(0, ColumnType.BIGDECIMAL));
		columns.addColumn("correctedtotalpurchaseNetto", new ColumnInfo(1, ColumnType.BIGDECIMAL));
		columns.addColumn("issourcepurchasevaluebrutto", new ColumnInfo(2, ColumnType.BOOLEAN));
		columns.addColumn("issourceretailvaluebrutto", new ColumnInfo(3, ColumnType.BOOLEAN));	
		columns.addColumn("issourcepricevaluequantity", new ColumnInfo(4, ColumnType.INTEGER));	
		return columns;
	}
	
	@Override
	public Object[] mapRow(ColumnMap dest, Object[] inputRow){
		Object[] row = new Object[5];
		
		CashbackAmount totalBrutto;
		CashbackAmount totalNetto;
		CashbackAmount sourceValBrutto;
		CashbackAmount sourceRetValBrutto;
		CashbackAmount sourcepricevaluequantity;
		
		// The total is read only when dest knows the column and the input cell is not null, so in
		// every other case zero is stored and row[0] is never null.
		if((dest.getColumn("CorrectedTotalPurchaseBrutto") != null) && (inputRow[dest.getColumn("CorrectedTotalPurchaseBrutto").getIndex()] != null)){
			totalBrutto = Amount.parse(inputRow[dest.getColumn("CorrectedTotalPurchaseBrutto").getIndex()].toString());
			row[0] = totalBrutto.toBigDecimal();
		}else
			row[0] = Amount.ZERO.toBigDecimal();
		
		if((dest.getColumn("CorrectedTotalPurchaseNetto") != null) && (inputRow[dest.getColumn("CorrectedTotalPurchaseNetto").getIndex()] != null)){
			totalNetto = Amount.parse(inputRow[dest.getColumn("CorrectedTotalPurchaseNetto").getIndex()].toString());
			row[1] = totalNetto.toBigDecimal();
		}else
			row[1] = Amount.ZERO.toBigDecimal();
		
		// Unlike the totals, the three flag columns are looked up without checking dest for null,
		// so each of them must be present in dest.
		sourceValBrutto = Amount.ZERO;
		if(inputRow[dest.getColumn("IsSourcePurchaseValueBrutto").getIndex()] != null)
			sourceValBrutto = Amount.parse(inputRow[dest.getColumn("IsSourcePurchaseValueBrutto").getIndex()].toString());
		// Any nonzero parsed value, positive or negative, gives true, and a null cell gives false
		// through the zero default.
		row[2] = (sourceValBrutto.signum() == 0) ? new Boolean(false) : new Boolean(true);
		
		sourceRetValBrutto = Amount.ZERO;
		if(inputRow[dest.getColumn("IsSourceRetailValueBrutto").getIndex()] != null)
			sourceRetValBrutto = Amount.parse(inputRow[dest.getColumn("IsSourceRetailValueBrutto").getIndex()].toString());
		row[3] = (sourceRetValBrutto.signum() == 0) ? new Boolean(false) : new Boolean(true);
		
		sourcepricevaluequantity = Amount.ZERO;
		if(inputRow[dest.getColumn("IsSourcePriceValueQuantity").getIndex()] != null)
			sourcepricevaluequantity = Amount.parse(inputRow[dest.getColumn("IsSourcePriceValueQuantity").getIndex()].toString());
		// The value is stored as the sign of the amount, matching the INTEGER type declared at
		// index 4: for example "3" gives 1, "-3" gives -1 and a null cell gives 0.
		row[4] = sourcepricevaluequantity.signum();
		return row;
	}
}
