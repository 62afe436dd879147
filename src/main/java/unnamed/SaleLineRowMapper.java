/*
 * Reads rows produced by DocumentLine.queryLineDetails. The quantity comes from IloscPlus when
 * that is non-zero; otherwise it comes from IloscMinus and the return flag in slot 2 is set.
 * Numbers are parsed from their string form with Amount.parse, and text columns are copied with
 * toString.
 */
package unnamed;

/**
 * Turns a queryLineDetails row into nine values, at the indices set in defineColumns.
 */
class SaleLineRowMapper implements RowMapper {
	@Override
	public ColumnMap defineColumns(final ColumnMap baseColumnMap) {
		final ColumnMap map = ColumnMapFactory.create();
		map.addColumn("Kolejnosc", new ColumnInfo(0, ColumnType.INTEGER));
		map.addColumn("Ilosc", new ColumnInfo(1, ColumnType.BIGDECIMAL));
		map.addColumn("IsZwrot", new ColumnInfo(2, ColumnType.BOOLEAN));
		map.addColumn("Stawka", new ColumnInfo(3, ColumnType.INTEGER));
		map.addColumn("CenaPoRab", new ColumnInfo(4, ColumnType.BIGDECIMAL));
		map.addColumn("Wartosc", new ColumnInfo(5, ColumnType.BIGDECIMAL));
		map.addColumn("KodKreskowy", new ColumnInfo(6, ColumnType.STRING));
		map.addColumn("NazwaTowaru", new ColumnInfo(7, ColumnType.STRING));
		map.addColumn("Jednostka", new ColumnInfo(8, ColumnType.STRING));
		return map;
	}
	
	// Falls back to the goods card's barcode and name when the line carries none of its own.
	@Override
	public Object[] mapRow(final ColumnMap map, final Object[] row) {
		final Object[] result = new Object[9];
		CashbackAmount quantity = null;
		// Goes through toString and Amount.parse so the value converts whatever numeric type the
		// driver returned.
		result[0] = Amount.parse(row[map.getColumn("Kolejnosc").getIndex()].toString()).toInteger();
		boolean isZwrot = false;
		quantity = Amount.parse(row[map.getColumn("IloscPlus").getIndex()].toString());
		// IloscPlus 3 gives quantity 3 and flag false; IloscPlus 0 with IloscMinus 2 gives
		// quantity 2 and flag true.
		if (quantity.isNonZero()) {
			result[1] = quantity.toBigDecimal();
		}
		else {
			result[1] = Amount.parse(row[map.getColumn("IloscMinus").getIndex()].toString()).toBigDecimal();
			isZwrot = true;
		}
		result[2] = isZwrot;
		result[3] = Amount.parse(row[map.getColumn("Stawka").getIndex()].toString()).toInteger();
		result[4] = Amount.parse(row[map.getColumn("CenaPoRab").getIndex()].toString()).toBigDecimal();
		result[5] = Amount.parse(row[map.getColumn("Wartosc").getIndex()].toString()).toBigDecimal();
		// Starts from the card value, and a non-null TekstPoz value replaces it.
		result[6] = row[map.getColumn("KodKreskowyZKarty").getIndex()].toString();
		if (row[map.getColumn("KodKreskowy").getIndex()] != null) {
			result[6] = row[map.getColumn("KodKreskowy").getIndex()].toString();
		}
		result[7] = row[map.getColumn("NazwaTowaruZKarty").getIndex()].toString();
		if (row[map.getColumn("NazwaTowaru").getIndex()] != null) {
			result[7] = row[map.getColumn("NazwaTowaru").getIndex()].toString();
		}
		result[8] = row[map.getColumn("Jednostka").getIndex()].toString();
		return result;
	}
}
