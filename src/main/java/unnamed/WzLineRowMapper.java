/*
 * Maps rows from WzLine.queryLineOrders to two-element arrays, with WzId converted through
 * ColumnMapFactory.toInteger and Kolejnosc cast directly to Integer.
 */
package unnamed;

class WzLineRowMapper implements RowMapper {
	@Override
	public ColumnMap defineColumns(final ColumnMap baseColumnMap) {
		final ColumnMap map = ColumnMapFactory.create();
		map.addColumn("WzId", new ColumnInfo(0, ColumnType.INTEGER));
		map.addColumn("Kolejnosc", new ColumnInfo(1, ColumnType.INTEGER));
		return map;
	}
	
	@Override
	public Object[] mapRow(final ColumnMap map, final Object[] row) {
		final Object[] result = new Object[2];
		result[0] = ColumnMapFactory.toInteger(row[map.getColumn("WzId").getIndex()]);
		result[1] = (Integer)row[map.getColumn("Kolejnosc").getIndex()];
		return result;
	}
}
