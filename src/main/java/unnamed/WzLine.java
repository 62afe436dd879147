/*
 * Represents one row of the PozWz table, keyed by WzId and Kolejnosc, with its columns held in the
 * inherited fieldValues map that populate fills. Static helpers list the line orders of one WzId
 * and delete a line. save does update-or-insert using the key names and table name held in static
 * fields shared by every instance. clone builds a new WzLine and copies this line's values into
 * it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class WzLine extends RecordBase implements Cloneable {
	public WzLine() {
		super();
		this.populate(new MutableDataRecord());
	}
	
	public WzLine(final DataRecord dataRecord) {
		// Calls the base constructor implicitly and then loads the given record, without first
		// loading an empty one as the no-argument constructor does.
		this.populate(dataRecord);
	}
	
	public void setWzId(final Integer wzId) {
		this.setIntegerField("WzId", wzId);
	}
	
	public Integer getWzId() {
		return this.getInteger("WzId");
	}
	
	public int getOrder() {
		return this.getInteger("Kolejnosc");
	}
	
	public void setGoodsId(final Integer goodsId) {
		this.setIntegerField("TowId", goodsId);
	}
	
	/**
	 * Replaces fieldValues with a new map, loads the key pair, TowId and both quantities with the
	 * plain loaders, then marks the record loaded.
	 */
	private void populate(final DataRecord dataRecord) {
		this.fieldValues = new HashMap<>();
		this.loadInteger("WzId", dataRecord);
		this.loadInteger("Kolejnosc", dataRecord);
		this.loadInteger("TowId", dataRecord);
		this.loadAmount("IloscPlus", dataRecord);
		this.loadAmount("IloscMinus", dataRecord);
		super.markLoaded();
	}
	
	/**
	 * Returns [WzId, Kolejnosc] pairs for the given WzId, mapped by WzLineRowMapper; closeSession
	 * is passed through to DbUtil.query.
	 */
	public static DeviceIterator queryLineOrders(final DbSession session, final int wzId, final boolean closeSession) throws DbException {
		final String query = "select WzId, Kolejnosc from PozWz where WzId = :dWzId";
		final ArrayList sqlParams = DbUtil.newParams();
		sqlParams.add(DbUtil.param("dWzId", wzId));
		return DbUtil.query(session, query, sqlParams, new WzLineRowMapper(), closeSession);
	}
	
	public static void deleteLine(final DbSession session, final int wzId, final int lineOrder, final boolean closeSession) throws DbException {
		final String dml = "delete from PozWz where WzId = :dWzId and Kolejnosc = :dKolejnosc";
		final ArrayList sqlParams = DbUtil.newParams();
		sqlParams.add(DbUtil.param("dWzId", wzId));
		sqlParams.add(DbUtil.param("dKolejnosc", lineOrder));
		DbUtil.execute(session, dml, sqlParams, "", closeSession);
	}
	
	/**
	 * With insertIfNotExists, updates the row matching WzId and Kolejnosc if it exists, and
	 * inserts otherwise. Without it, the method always inserts. The session is released in finally
	 * when closeSession is set.
	 */
	public void save(final boolean insertIfNotExists, final DbSession session, final boolean closeSession) throws DbException {
		try {
			if (insertIfNotExists) {
				final ArrayList sqlParams = this.buildParams(true);
				final String query = "select " + WzLine.keyColumns[1] + " from " + WzLine.tableName + " where " + WzLine.keyColumns[0] + " = :d" + WzLine.keyColumns[0] + " and " + WzLine.keyColumns[1] + " = :d" + WzLine.keyColumns[1];
				// A null WzId skips the lookup, so the line goes straight to the insert branch.
				final DataRecord dataRecord = (this.getWzId() == null) ? null : DbUtil.querySingle(session, query, sqlParams, (RowMapper)null, false);
				if (dataRecord != null) {
					final String dml = this.buildUpdateSql(true, WzLine.tableName, WzLine.keyColumns, new String[0]);
					// The update reuses the lookup parameters, while the insert branches use
					// buildParams(false).
					DbUtil.execute(session, dml, sqlParams, "", false);
				}
				else {
					final String dml = this.buildInsertSql(WzLine.tableName, new String[0], WzLine.keyColumns);
					final ArrayList insertParams = this.buildParams(false);
					DbUtil.execute(session, dml, insertParams, "", false);
				}
			}
			else {
				final String dml = this.buildInsertSql(WzLine.tableName, new String[0], WzLine.keyColumns);
				final ArrayList insertParams = this.buildParams(false);
				DbUtil.execute(session, dml, insertParams, "", false);
			}
			markSaved();
		}
		finally {
			if (closeSession) {
				session.release();
			}
		}
	}
	
	@Override
	public Object clone() {
		final WzLine itemToClone = new WzLine();
		super.copyValuesTo(itemToClone.fieldValues);
		return itemToClone;
	}
	
	private static String[] keyColumns;
	private static String tableName;
	
	static {
		// Set once when the class loads and shared by every WzLine; save depends on WzId at index
		// 0 and Kolejnosc at index 1.
		WzLine.keyColumns = new String[] { "WzId", "Kolejnosc" };
		WzLine.tableName = "PozWz";
	}
}
