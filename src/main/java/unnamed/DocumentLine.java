/*
 * Represents one row of the PozDok table, keyed by DokId and Kolejnosc, with its column values
 * kept in the fieldValues map inherited from RecordBase and read or written through typed getters
 * and setters. Both constructors fill that map through populate, and copy round-trips the values
 * through toRecord. Static helpers run SQL on PozDok through DbUtil to copy, find, list and delete
 * lines. The instance methods appendLine, save and saveWithColumns write this line back. Where a
 * method takes closeSession, that flag decides whether the method releases the given session when
 * it is done.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Uses the key pair DokId and Kolejnosc, stored in keyColumns, to address one row in PozDok.
 */
public class DocumentLine extends RecordBase {
	// PUBLIC METHODS
	public DocumentLine() {
		// Runs populate over an empty MutableDataRecord, so a new line starts with a fresh
		// fieldValues map and is already marked loaded before any setter runs.
		super();
		fieldValues = new HashMap<>();
		populate(new MutableDataRecord());
	}
	
	public DocumentLine(final DataRecord dataRecord) {
		// Calls this() first so the base setup and the empty population happen, then populate
		// throws that map away and loads a new one from dataRecord.
		this();
		populate(dataRecord);
	}
	
	public DocumentLine copy() {
		// Builds the copy from the toRecord(false) output, so the new line gets its own
		// fieldValues map, filled by populate, instead of sharing this one.
		return new DocumentLine(toRecord(false));
	}
	
	public CashbackAmount getBalance() {
		// Net quantity is IloscPlus minus IloscMinus; for example, 5 in and 2 out gives 3, and a
		// pure return line with 0 in and 2 out gives -2.
		return getQuantityPlus().subtract(getQuantityMinus());
	}
	
	// Copies all lines of one document to another, substituting the new document id for DokId.
	public static void copyLines(final DbSession session, final int currentDocumentId, final int newDocumentId, final boolean closeSession) throws Exception {
		try {
			// Builds two comma lists in the same loop over PozDok's columns: the target columns,
			// and the select expressions where each column selects itself except DokId, which
			// becomes the literal new id. For example, columns {DokId, Kolejnosc, TowId} with new
			// id 42 give "insert into PozDok (DokId,Kolejnosc,TowId) select 42,Kolejnosc,TowId
			// from PozDok where DokId = :dDokId". HashSet order is unspecified, but both lists
			// follow the same order, so they stay aligned.
			final HashSet set = DbUtil.getTableColumns(session, "PozDok", false);
			String columns = "", currentColumns = "";
			final Iterator<String> iterator = ((HashSet<String>) set).iterator();
			while (iterator.hasNext()) {
				final String columnName = iterator.next();
				final String localColumnName = columnName;
				final String currentColumnName = columnName;
				String value = currentColumnName;
				if (localColumnName.equalsIgnoreCase("DokId")) {
					value = Integer.toString(newDocumentId);
				}
				// Skips a column whose name is empty, so the two lists never get an empty entry
				// between commas.
				if (localColumnName.length() > 0 && value.length() > 0) {
					// Adds a separator only when something is already in the list, so the first
					// name has no leading comma.
					if (columns.length() > 0) {
						columns = String.valueOf(columns) + ",";
					}
					if (currentColumns.length() > 0) {
						currentColumns = String.valueOf(currentColumns) + ",";
					}
					columns = String.valueOf(columns) + "" + localColumnName;
					currentColumns = String.valueOf(currentColumns) + value;
				}
			}
			// Reads the source rows in Kolejnosc order, and every copied row keeps its original
			// Kolejnosc.
			final String dml = "insert into PozDok (" + columns + ") select " + currentColumns + " from PozDok where DokId = :dDokId order by Kolejnosc";
			final ArrayList sqlParams = DbUtil.newParams();
			sqlParams.add(DbUtil.param("dDokId", currentDocumentId));
			// Passes false here because the finally block alone decides whether to release the
			// session, on success or on failure.
			DbUtil.execute(session, dml, sqlParams, "", false);
		}
		catch (Throwable ex) {
			// Wraps any Throwable, errors included, into a checked Exception that keeps the
			// message and the cause.
			throw new Exception(ex.getMessage(), ex);
		}
		finally {
			if (closeSession) {
				session.release();
			}
		}
	}
	
	/**
	 * Looks up the single row with this DokId and Kolejnosc; returns null when no row matches. Any
	 * failure is rethrown as DbException, and the session is released afterwards if closeSession
	 * is set.
	 */
	public static DocumentLine findLine(final DbSession session, final int documentId, final int lineOrder, final boolean closeSession) throws DbException {
		DocumentLine line = null;
		try {
			final String query = "select * from PozDok where DokId = :dDokId and Kolejnosc = :dKolejnosc";
			final ArrayList sqlParams = DbUtil.newParams();
			sqlParams.add(DbUtil.param("dDokId", documentId));
			sqlParams.add(DbUtil.param("dKolejnosc", lineOrder));
			final DataRecord dataRecord = DbUtil.querySingle(session, query, sqlParams, (RowMapper)null, false);
			if (dataRecord != null) {
				line = new DocumentLine(dataRecord);
			}
		}
		catch (Throwable ex) {
			throw new DbException(ex.getMessage(), ex);
		}
		finally {
			if (closeSession) {
				session.release();
			}
		}
		return line;
	}
	
	/**
	 * Builds the per-line sale view for one document: order, quantities, tax rate, price after
	 * discount and value from PozDok, plus the name and code from the Towar card. It also reads
	 * the TekstPoz texts with Znaczenie 1 and 37 as KodKreskowy and NazwaTowaru, and the unit name
	 * from Jm through the goods' jmId. SaleLineRowMapper turns each row into an array. The inner
	 * join leaves out lines whose TowId has no Towar row. The session is never released here.
	 */
	public static DeviceIterator queryLineDetails(final DbSession session, final int documentId) throws DbException {
		final StringBuilder sb = new StringBuilder("");
		sb.append("SELECT Kolejnosc, IloscPlus, IloscMinus, Pozdok.Stawka, CenaPoRab, Wartosc, Towar.Nazwa as NazwaTowaruZKarty, Towar.Kod as KodKreskowyZKarty ");
		sb.append(",(SELECT TekstPoz.Tekst FROM TekstPoz WHERE TekstPoz.DokId = PozDok.DokId AND TekstPoz.Kolejnosc=PozDok.Kolejnosc AND Znaczenie = 1) AS KodKreskowy ");
		sb.append(",(SELECT TekstPoz.Tekst FROM TekstPoz WHERE TekstPoz.DokId = PozDok.DokId AND TekstPoz.Kolejnosc=PozDok.Kolejnosc AND Znaczenie = 37) AS NazwaTowaru ");
		sb.append(",(SELECT Jm.Nazwa FROM Jm WHERE Jm.jmId in (SELECT Towar.jmId FROM Towar where Towar.towid=Pozdok.Towid)) AS Jednostka ");
		sb.append(" FROM Pozdok ");
		sb.append(" JOIN Towar ON (Towar.towid = Pozdok.towid) ");
		sb.append(" WHERE dokId = :dDokid");
		final ArrayList sqlParams = DbUtil.newParams();
		sqlParams.add(DbUtil.param("dDokId", documentId));
		return DbUtil.query(session, sb.toString(), sqlParams, new SaleLineRowMapper(), false);
	}
	
	/**
	 * Returns only the Kolejnosc values of the document's lines, unmapped and in no stated order;
	 * closeSession is passed through to DbUtil.query.
	 */
	public static DeviceIterator queryLineOrders(final DbSession session, final int documentId, final boolean closeSession) throws DbException {
		final String query = "select Kolejnosc from PozDok where DokId = :dDokId";
		final ArrayList sqlParams = DbUtil.newParams();
		sqlParams.add(DbUtil.param("dDokId", documentId));
		return DbUtil.query(session, query, sqlParams, (RowMapper)null, closeSession);
	}
	
	/**
	 * Deletes one line by its key pair and lets DbUtil.execute handle both the errors and the
	 * closeSession release.
	 */
	public static void deleteLine(final DbSession session, final int documentId, final int lineOrder, final boolean closeSession) throws DbException {
		final String dml = "delete from PozDok where DokId = :dDokId and Kolejnosc = :dKolejnosc";
		final ArrayList sqlParams = DbUtil.newParams();
		sqlParams.add(DbUtil.param("dDokId", documentId));
		sqlParams.add(DbUtil.param("dKolejnosc", lineOrder));
		
		DbUtil.execute(session, dml, sqlParams, "", closeSession);
	}
	
	/**
	 * Loads every line of the document through DocumentLineQueries.selectByDocument and sorts them
	 * by ascending Kolejnosc with DocumentLineOrderComparator. The iterator is closed in finally,
	 * even when reading or sorting throws, and an empty document gives an empty list.
	 */
	public static ArrayList<DocumentLine> findByDocument(final int documentId, final DbSession session, final boolean closeSession) throws DbException {
		final ArrayList<DocumentLine> it = new ArrayList<>();
		DeviceIterator iterator = null;
		try {
			iterator = DocumentLineQueries.selectByDocument(documentId, session, closeSession);
			while (iterator.hasNext()) {
				final DataRecord dataRecord = iterator.next();
				it.add(new DocumentLine(dataRecord));
			}
			Collections.sort(it, new DocumentLineOrderComparator());
		}
		finally {
			if (iterator != null) {
				iterator.close();
			}
		}
		return it;
	}
	
	/**
	 * Runs the same delete as deleteLine, but wraps any Throwable into an Exception and releases
	 * the session in finally, so the release also happens when the delete fails.
	 */
	public static void deleteLineWrapped(final DbSession session, final int documentId, final int lineOrder, final boolean closeSession) throws Exception {
		try {
			final String dml = "delete from PozDok where DokId = :dDokId and Kolejnosc = :dKolejnosc";
			final ArrayList sqlParams = DbUtil.newParams();
			sqlParams.add(DbUtil.param("dDokId", documentId));
			sqlParams.add(DbUtil.param("dKolejnosc", lineOrder));
			DbUtil.execute(session, dml, sqlParams, "", false);
		}
		catch (Throwable ex) {
			throw new Exception(ex.getMessage(), ex);
		}
		finally {
			if (closeSession) {
				session.release();
			}
		}
	}
	
	/**
	 * Places the line after the document's current last one: Kolejnosc becomes whatever
	 * getMaxOrder returns for this DokId plus one, so a result of 5 gives 6. DokId must be set
	 * before the call. The session is never released here.
	 */
	public void appendLine(final DbSession session, final AppLogger appLogger) throws DbException {
		final int maxOrder = DocumentLineQueries.getMaxOrder(this.getDocId(), session, false);
		this.setOrder(maxOrder + 1);
		DocumentLineQueries.insertRecord(this.toRecord(false), session, "", false, appLogger);
	}
	
	/**
	 * With insertIfNotExists, first checks for a row with the same DokId and Kolejnosc, then
	 * updates that row or inserts a new one. Without it, the method always inserts. markSaved runs
	 * only after the statement returns without throwing, and the session is released in finally
	 * when closeSession is set.
	 */
	public void save(final boolean insertIfNotExists, final DbSession session, final boolean closeSession) throws DbException {
		try {
			if (insertIfNotExists) {
				final ArrayList sqlParams = this.buildParams(true);
				// With the default keys this reads "select DokId from PozDok where DokId = :dDokId
				// and Kolejnosc = :dKolejnosc", so the parameter names from buildParams(true) must
				// be "d" followed by the key column name.
				final String query = "select " + this.keyColumns[0] + " from " + this.tableName + " where " + this.keyColumns[0] + " = :d" + this.keyColumns[0] + " and " + this.keyColumns[1] + " = :d" + this.keyColumns[1];
				final DataRecord dataRecord = DbUtil.querySingle(session, query, sqlParams, (RowMapper)null, false);
				if (dataRecord != null) {
					final String dml = this.buildUpdateSql(true, this.tableName, this.keyColumns, this.valueColumns);
					// Reuses the lookup parameters for the update, and the insert branches use
					// buildParams(false) instead.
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
	 * Follows the same flow as save, but passes an empty column array to the SQL builders, takes
	 * the lookup parameters from buildKeyParams, and builds the insert with buildColumnInsertSql.
	 */
	public void saveWithColumns(final boolean insertIfNotExists, final DbSession session, final boolean closeSession) throws DbException {
		try {
			final String[] tableColumns = new String[0];
			if (insertIfNotExists) {
				final ArrayList sqlParams = this.buildKeyParams(true, this.keyColumns);
				final String query = "select " + this.keyColumns[0] + " from " + this.tableName + " where " + this.keyColumns[0] + " = :d" + this.keyColumns[0] + " and " + this.keyColumns[1] + " = :d" + this.keyColumns[1];
				final DataRecord dataRecord = DbUtil.querySingle(session, query, sqlParams, (RowMapper)null, false);
				if (dataRecord != null) {
					final String dml = this.buildUpdateSql(true, this.tableName, this.keyColumns, tableColumns);
					// An empty update statement means there is nothing to write, so the existing
					// row is left alone while markSaved still runs.
					if (dml.length() > 0) {
						DbUtil.execute(session, dml, this.buildParams(true), "", false);
					}
				}
				else {
					final String dml = this.buildColumnInsertSql(this.tableName, tableColumns);
					final ArrayList insertParams = this.buildParams(false);
					DbUtil.execute(session, dml, insertParams, "", false);
				}
			}
			else {
				final String dml = this.buildColumnInsertSql(this.tableName, tableColumns);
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
	
	public int getDocId() {
		return this.getInteger("DokId");
	}
	
	public int getGoodsId() {
		return this.getInteger("TowId");
	}
	
	public int getOrder() {
		return this.getInteger("Kolejnosc");
	}
	
	public int getLineType() {
		return this.getInteger("TypPoz");
	}
	
	public CashbackAmount getQuantityPlus() {
		return this.getAmount("IloscPlus");
	}
	
	public CashbackAmount getQuantityMinus() {
		return this.getAmount("IloscMinus");
	}
	
	public int getMethod() {
		return this.getInteger("Metoda");
	}
	
	public CashbackAmount getDefaultPrice() {
		return this.getAmount("CenaDomyslna");
	}
	
	public CashbackAmount getPriceBeforeDiscount() {
		return this.getAmount("CenaPrzedRab");
	}
	
	public CashbackAmount getDiscountPercent() {
		return this.getAmount("RabatProc");
	}
	
	public CashbackAmount getPriceAfterDiscount() {
		return this.getAmount("CenaPoRab");
	}
	
	public CashbackAmount getValue() {
		return this.getAmount("Wartosc");
	}
	
	public CashbackAmount getRetailPrice() {
		return this.getAmount("CenaDet");
	}
	
	public CashbackAmount getWarehousePrice() {
		return this.getAmount("CenaMag");
	}
	
	public int getTaxRate() {
		return this.getInteger("Stawka");
	}
	
	public int getGoodsType() {
		return this.getInteger("TypTowaru");
	}
	
	public CashbackAmount getPackQuantity() {
		return this.getAmount("IleWZgrzewce");
	}
	
	public CashbackAmount getNet() {
		return this.getAmount("Netto");
	}
	
	public CashbackAmount getTax() {
		return this.getAmount("Podatek");
	}
	
	public void setDocId(final int documentId) {
		this.setIntegerField("DokId", Integer.valueOf(documentId));
	}
	
	public void setGoodsId(final int goodsId) {
		this.setIntegerField("TowId", Integer.valueOf(goodsId));
	}
	
	public void setOrder(final int orderNumber) {
		this.setIntegerField("Kolejnosc", Integer.valueOf(orderNumber));
	}
	
	public void setLineNo(final int nrPurchaseOrderTo) {
		this.setIntegerField("NrPozycji", Integer.valueOf(nrPurchaseOrderTo));
	}
	
	public void setLineType(final int lineType) {
		this.setIntegerField("TypPoz", Integer.valueOf(lineType));
	}
	
	public void setQuantityPlus(final CashbackAmount quantity) {
		this.setAmountField("IloscPlus", quantity);
	}
	
	public void setQuantityMinus(final CashbackAmount quantity) {
		this.setAmountField("IloscMinus", quantity);
	}
	
	public void setPriceLevel(final int priceLevel) {
		this.setIntegerField("PoziomCen", Integer.valueOf(priceLevel));
	}
	
	public void setMethod(final int method) {
		this.setIntegerField("Metoda", Integer.valueOf(method));
	}
	
	public void setDefaultPrice(final CashbackAmount price) {
		this.setAmountField("CenaDomyslna", price);
	}
	
	public void setPriceBeforeDiscount(final CashbackAmount priceBeforeDiscount) {
		this.setAmountField("CenaPrzedRab", priceBeforeDiscount);
	}
	
	public void setDiscountPercent(final CashbackAmount discountPercent) {
		this.setAmountField("RabatProc", discountPercent);
	}
	
	public void setPriceAfterDiscount(final CashbackAmount priceAfterDiscount) {
		this.setAmountField("CenaPoRab", priceAfterDiscount);
	}
	
	public void setValue(final CashbackAmount value) {
		this.setAmountField("Wartosc", value);
	}
	
	public void setRetailPrice(final CashbackAmount retailPrice) {
		this.setAmountField("CenaDet", retailPrice);
	}
	
	public void setWarehousePrice(final CashbackAmount warehousePrice) {
		this.setAmountField("CenaMag", warehousePrice);
	}
	
	public void setTaxRate(final int taxRate) {
		this.setIntegerField("Stawka", Integer.valueOf(taxRate));
	}
	
	public void setGoodsType(final int goodsType) {
		this.setIntegerField("TypTowaru", Integer.valueOf(goodsType));
	}
	
	public void setPackQuantity(final CashbackAmount packQuantity) {
		this.setAmountField("IleWZgrzewce", packQuantity);
	}
	
	/**
	 * Takes a boxed Integer, so unlike the other integer setters it can store null for StawkaDod.
	 */
	public void setTaxRateExtra(final Integer taxRateExtra) {
		this.setIntegerField("StawkaDod", taxRateExtra);
	}
	
	public void setNet(final CashbackAmount net) {
		this.setAmountField("Netto", net);
	}
	
	public void setTax(final CashbackAmount tax) {
		this.setAmountField("Podatek", tax);
	}
	
	/**
	 * Replaces fieldValues with a new map, then loads each PozDok column from dataRecord. The
	 * three key columns and Netto and Podatek use the plain loaders, and the rest use the optional
	 * ones, with the flag set only for StawkaDod. markLoaded comes last, after every value is in
	 * place.
	 */
	protected void populate(final DataRecord dataRecord) {
		this.fieldValues = new HashMap<>();
		this.loadInteger("DokId", dataRecord);
		this.loadInteger("TowId", dataRecord);
		this.loadInteger("Kolejnosc", dataRecord);
		this.loadOptionalInteger("NrPozycji", dataRecord, false);
		this.loadOptionalInteger("TypPoz", dataRecord, false);
		this.loadOptionalAmount("IloscPlus", dataRecord, false);
		this.loadOptionalAmount("IloscMinus", dataRecord, false);
		this.loadOptionalInteger("PoziomCen", dataRecord, false);
		this.loadOptionalInteger("Metoda", dataRecord, false);
		this.loadOptionalAmount("CenaDomyslna", dataRecord, false);
		this.loadOptionalAmount("CenaPrzedRab", dataRecord, false);
		this.loadOptionalAmount("RabatProc", dataRecord, false);
		this.loadOptionalAmount("CenaPoRab", dataRecord, false);
		this.loadOptionalAmount("Wartosc", dataRecord, false);
		this.loadOptionalAmount("CenaDet", dataRecord, false);
		this.loadOptionalAmount("CenaMag", dataRecord, false);
		this.loadOptionalInteger("Stawka", dataRecord, false);
		this.loadOptionalInteger("TypTowaru", dataRecord, false);
		this.loadOptionalAmount("IleWZgrzewce", dataRecord, false);
		this.loadOptionalInteger("StawkaDod", dataRecord, true);
		this.loadAmount("Netto", dataRecord);
		this.loadAmount("Podatek", dataRecord);
		super.markLoaded();
	}
	
	/**
	 * The order matters: save and saveWithColumns use index 0 and 1 to build the key lookup.
	 */
	private String[] keyColumns = { "DokId", "Kolejnosc" };
	/**
	 * Empty, so the SQL builders get no extra value column list.
	 */
	private String[] valueColumns = new String[0];
	private String tableName = "PozDok";
}
