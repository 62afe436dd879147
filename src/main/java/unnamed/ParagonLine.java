/*
 * Represents one row of the PozPar table, keyed by ParId and Kolejnosc, with its column values in
 * the inherited fieldValues map. The constructor sets the table and key names and loads an empty
 * record through populate. Setters then fill the columns. validateAndSave checks the required
 * values and then writes the row with save's update-or-insert path. Static helpers delete a line
 * and list line orders. The paragonId and items fields live only in the object and are not part of
 * the row.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class ParagonLine extends RecordBase implements Cloneable {
	/**
	 * Kept apart from the "Parid" column that getParId reads, so setting one does not change the
	 * other.
	 */
	private Integer paragonId;
	/**
	 * Filled by addItem in call order; nothing shown here reads it or writes it to the database.
	 */
	private LinkedList<ParagonItem> items;
	private String[] valueColumns;
	private String[] keyColumns;
	private String tableName;
	
	public ParagonLine() {
		super();
		this.paragonId = null;
		this.valueColumns = new String[0];
		// The order matters, because save builds its lookup from index 0 and index 1.
		this.keyColumns = new String[] { "ParId", "Kolejnosc" };
		this.tableName = "PozPar";
		this.populate(new MutableDataRecord());
		this.items = new LinkedList<ParagonItem>();
	}
	
	/**
	 * Requires positive ParId, Kolejnosc and Towid values and a line type from 0 to 3. Each failed
	 * check throws DbException with its own message before anything is written. After that it
	 * saves with insertIfNotExists and leaves the session open.
	 */
	public void validateAndSave(final DbSession session) throws DbException {
		if (getParId() <= 0) {
			throw new DbException("Brak identyfikatora paragonu");
		}
		if (getOrder() <= 0) {
			throw new DbException("Brak identyfikatora pozycji");
		}
		if (getGoodsId() <= 0) {
			throw new DbException("Brak identyfikatora towaru");
		}
		// Line type 4 or -1 is rejected, while 0 through 3 pass.
		if (!(getLineType() >= 0 && getLineType() <= 3)) {
			throw new DbException("Brak typu pozycji");
		}
		
		save(true, session, false);
	}
	
	public void setParId(final int parId) {
		this.setIntegerField("Parid", Integer.valueOf(parId));
	}
	
	public int getParId() {
		return this.getInteger("Parid");
	}
	
	public void setOrder(final int orderId) {
		this.setIntegerField("Kolejnosc", Integer.valueOf(orderId));
	}
	
	public int getOrder() {
		return this.getInteger("Kolejnosc");
	}
	
	public void setGoodsId(final int goodsId) {
		this.setIntegerField("Towid", Integer.valueOf(goodsId));
	}
	
	public int getGoodsId() {
		return this.getInteger("Towid");
	}
	
	public void setLineType(final int lineType) {
		this.setIntegerField("TypPozPar", Integer.valueOf(lineType));
	}
	
	public int getLineType() {
		return this.getInteger("TypPozPar");
	}
	
	public void setTaxRate(final int taxRate) {
		this.setIntegerField("Stawka", Integer.valueOf(taxRate));
	}
	
	public void setQuantity(final CashbackAmount quantity) {
		this.setAmountField("Ilosc", quantity);
	}
	
	public void setDiscountAmount(final CashbackAmount discountAmount) {
		this.setAmountField("RabatKwot", discountAmount);
	}
	
	/**
	 * Appends to the end of the list, so items keep the order in which they were added.
	 */
	public void addItem(final ParagonItem item) {
		items.addLast(item);
	}
	
	public void setGrossValue(final CashbackAmount grossValue) {
		this.setAmountField("WartoscBrutto", grossValue);
	}
	
	public void setParagonId(final Integer paragonId) {
		this.paragonId = paragonId;
	}
	
	public Integer getParagonId() {
		return this.paragonId;
	}
	
	/**
	 * Replaces fieldValues with a new map and loads all eight columns with the plain loaders, then
	 * marks the record loaded.
	 */
	private void populate(final DataRecord dataRecord) {
		this.fieldValues = new HashMap<>();
		this.loadInteger("Parid", dataRecord);
		this.loadInteger("Kolejnosc", dataRecord);
		this.loadInteger("Towid", dataRecord);
		this.loadInteger("TypPozPar", dataRecord);
		this.loadInteger("stawka", dataRecord);
		this.loadAmount("ilosc", dataRecord);
		this.loadAmount("rabatkwot", dataRecord);
		this.loadAmount("wartoscBrutto", dataRecord);
		super.markLoaded();
	}
	
	/**
	 * With insertIfNotExists, checks for an existing row with the same ParId and Kolejnosc, then
	 * updates it or inserts a new one. Otherwise it always inserts. markSaved runs only after the
	 * statement succeeds, and the session is released in finally when closeSession is set.
	 */
	public void save(final boolean insertIfNotExists, final DbSession session, final boolean closeSession) throws DbException {
		try {
			if (insertIfNotExists) {
				final ArrayList sqlParams = this.buildParams(true);
				final String query = "select " + this.keyColumns[0] + " from " + this.tableName + " where " + this.keyColumns[0] + " = :d" + this.keyColumns[0] + " and " + this.keyColumns[1] + " = :d" + this.keyColumns[1];
				final DataRecord dataRecord = DbUtil.querySingle(session, query, sqlParams, (RowMapper)null, false);
				if (dataRecord != null) {
					final String dml = this.buildUpdateSql(true, this.tableName, this.keyColumns, this.valueColumns);
					// The update reuses the lookup parameters from buildParams(true), while both
					// insert paths build theirs with buildParams(false).
					DbUtil.execute(session, dml, sqlParams, "", false);
				}
				else {
					final String dml = this.buildInsertSql(this.tableName, this.valueColumns, this.keyColumns);
					final ArrayList insertParams = this.buildParams(false);
					DbUtil.execute(session, dml, insertParams, "", false);
				}
			}
			else {
				final String dml = this.buildInsertSql(this.tableName, this.valueColumns, this.keyColumns);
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
	
	/**
	 * Deletes one receipt line by ParId and Kolejnosc and passes closeSession straight to
	 * DbUtil.execute.
	 */
	public static void deleteLine(final DbSession session, final int parId, final int lineOrder, final boolean closeSession) throws DbException {
		final String dml = "delete from PozPar where ParId = :dParId and Kolejnosc = :dKolejnosc";
		final ArrayList sqlParams = DbUtil.newParams();
		sqlParams.add(DbUtil.param("dParId", parId));
		sqlParams.add(DbUtil.param("dKolejnosc", lineOrder));
		DbUtil.execute(session, dml, sqlParams, "", closeSession);
	}
	
	/**
	 * Returns only the Kolejnosc values for the receipt, unmapped and in no stated order.
	 */
	public static DeviceIterator queryLineOrders(final DbSession session, final int parId, final boolean closeSession) throws DbException {
		final String query = "select Kolejnosc from PozPar where ParId = :dParId";
		final ArrayList sqlParams = DbUtil.newParams();
		sqlParams.add(DbUtil.param("dParId", parId));
		return DbUtil.query(session, query, sqlParams, (RowMapper)null, closeSession);
	}
}
