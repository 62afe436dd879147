/*
 * Runs the report SQL against a database session and returns row iterators, or a list for
 * promotion usage. Each method binds dates and flags as named parameters through DbUtil and builds
 * the query from fixed text plus optional filter clauses. It wraps a DbUtil failure in the checked
 * exception its method declares. SALES and REFUND are shared SQL fragments over the alias d, so
 * any query using them must name its Receipt table d. Returned iterators are open, and closing
 * them is left to the caller.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The report queries of the POS database. The rows carry the columns of the report's column
 * specs (ReportColumn names): ProductName, Barcode, ProductGroupName, QuantitySold, ValueSold.
 */
public class ReportQueries implements PosDatabase.Reports {

    /**
     * The documents of the sale (d): the receipts and the VAT invoices issued in place of a
     * receipt; the stock, cash and order documents and the invoices to receipts are left out.
     */
    static final String SALES = "d.Type IN (" + ReceiptType.RECEIPT.getCode() + ", " + ReceiptType.INVOICE_VAT.getCode()
            + ")";

    /**
     * getReceipts includes refund documents alongside sales and negates their quantity and value.
     */
    private static final String REFUND = "d.Type = " + ReceiptType.RECEIPT_REFUND.getCode();

    private final DbSession session;

    public ReportQueries(DbSession session) {
        this.session = session;
    }

    /**
     * The stock of each product over all warehouses (Istw) and its value at the retail price.
     * Services, prepaids and hidden (inactive) products are left out unless asked for.
     */
    @Override
    public DeviceIterator getStockQuantities(boolean services, boolean withPrepaids, boolean hidden)
            throws DatabaseException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        // Flags are bound as 1 or 0 so the SQL can switch each filter off with a ":Flag = 1 OR
        // ..." test, without changing the query text.
        params.add(DbUtil.param("Services", services ? 1 : 0));
        params.add(DbUtil.param("ServiceCode", ItemKindResolver.toCode(ItemKind.SERVICE)));
        params.add(DbUtil.param("Prepaids", withPrepaids ? 1 : 0));
        params.add(DbUtil.param("PrepaidCode", ItemKindResolver.toCode(ItemKind.PREPAID)));
        params.add(DbUtil.param("Hidden", hidden ? 1 : 0));
        try {
            // The LEFT JOIN on Istw keeps products that have no stock rows. COALESCE turns their
            // missing sum into 0, and a missing retail price also counts as 0, so such rows show a
            // value of 0.
            return DbUtil.query(session, "SELECT t.Nazwa AS ProductName, t.Kod AS Barcode, a.Nazwa AS ProductGroupName,"
                    + " COALESCE(SUM(s.StanMag), 0) AS QuantitySold,"
                    + " COALESCE(SUM(s.StanMag), 0) * COALESCE(t.CenaDet, 0) AS ValueSold"
                    + " FROM Towar t LEFT JOIN Istw s ON s.TowId = t.TowId LEFT JOIN Asort a ON a.AsId = t.AsId"
                    + " WHERE (:Services = 1 OR COALESCE(t.TypTowaru, 0) <> :ServiceCode)"
                    + " AND (:Prepaids = 1 OR COALESCE(t.TypTowaru, 0) <> :PrepaidCode)"
                    + " AND (:Hidden = 1 OR COALESCE(t.Aktywny, 1) <> 0)"
                    + " GROUP BY t.TowId, t.Nazwa, t.Kod, a.Nazwa, t.CenaDet ORDER BY t.Nazwa", params, null, false);
        } catch (DbException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    /**
     * The documents of the safe's store ([Safe] StorageId) in the period, in their order: the
     * date, number, operation and operator of each, and the amount it moved.
     */
    @Override
    public DeviceIterator getSafeOperations(ChangeSet from, ChangeSet to)
            throws DatabaseException, DataFormatException, SafeClosedException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("DateFrom", from.toDate()));
        params.add(DbUtil.param("DateTo", to.toDate()));
        // The store id is read from the application settings, so the result depends on which safe
        // store is configured.
        params.add(DbUtil.param("StoreId", AppConfig.getSettings().getSafeStorageId()));
        // Builds a CASE over r.Type that maps each safe document code to a bound name parameter.
        // For example, a code 5 adds "WHEN 5 THEN :Name5".
        StringBuilder operation = new StringBuilder("CASE r.Type");
        for (ReceiptType type : StockDocuments.SAFE) {
            operation.append(" WHEN ").append(type.getCode()).append(" THEN :Name").append(type.getCode());
            params.add(DbUtil.param("Name" + type.getCode(), StockDocuments.name(type)));
        }
        try {
            // The IN list comes from the same SAFE codes as the CASE, so every selected row gets
            // an operation name. Payments are summed per document; a document with no payment rows
            // gets a null amount.
            return DbUtil.query(session, "SELECT r.OperationDate, r.DocNr, " + operation + " END AS Operation,"
                    + " CONCAT(o.FirstName, ' ', o.FamilyName) AS OperatorName, SUM(p.ValueInCurrency) AS Amount"
                    + " FROM Receipt r LEFT JOIN ReceiptPayment p ON p.PosId = r.PosId AND p.ReceiptId = r.ReceiptId"
                    + " LEFT JOIN Operator o ON o.OperatorId = r.OperatorId"
                    + " WHERE r.StoreId = :StoreId AND r.isActive = 1 AND r.Type IN (" + operation.substring(0, 0)
                    + codes() + ") AND r.OperationDate BETWEEN :DateFrom AND :DateTo"
                    + " GROUP BY r.PosId, r.ReceiptId, r.OperationDate, r.DocNr, r.Type, o.FirstName, o.FamilyName"
                    + " ORDER BY r.OperationDate, r.ReceiptId", params, null, false);
        } catch (DbException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    /** The codes of the safe's documents, parted by commas. */
    private static String codes() {
        StringBuilder codes = new StringBuilder();
        for (ReceiptType type : StockDocuments.SAFE) {
            // The separator goes before every code except the first, so codes 1, 2 and 3 give "1,
            // 2, 3".
            codes.append(codes.length() > 0 ? ", " : "").append(type.getCode());
        }
        return codes.toString();
    }

    /**
     * The items of the sale's documents of the period, one row each: the product's columns, its kind
     * (TypTowaru), whether it is a return (IsReturn: also the items of a refund to a receipt, whose
     * quantity and value are taken off) and the cashier (OperatorId).
     *
     * @param withInvoices the receipts turned into invoices are not told apart here; all count
     * @param cashierIds the ids of the cashiers whose documents count; none: all
     * @param cardNumber the card number of the customer whose documents count; null: all
     * @param positiveOnly only the items of a positive quantity
     */
    @Override
    public DeviceIterator getReceipts(ChangeSet from, ChangeSet to, boolean withInvoices, List cashierIds,
            String cardNumber, boolean positiveOnly) throws DataAccessException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("DateFrom", from.toDate()));
        params.add(DbUtil.param("DateTo", to.toDate()));
        // Refund items are negated so that sums over the rows net them against sales. For example,
        // a sold item of 2 and a refund item of 1 for the same product give 2 and -1, for a total
        // of 1. Refund items are always flagged as returns; other items keep their own IsReturn,
        // or 0.
        StringBuilder sql = new StringBuilder("SELECT t.Nazwa AS ProductName, t.Kod AS Barcode,"
                + " a.Nazwa AS ProductGroupName, CASE WHEN " + REFUND + " THEN -i.Quantity ELSE i.Quantity END AS"
                + " QuantitySold, CASE WHEN " + REFUND + " THEN -i.TotalBrutto ELSE i.TotalBrutto END AS ValueSold,"
                + " COALESCE(t.TypTowaru, 0) AS TypTowaru, CASE WHEN " + REFUND + " THEN 1 ELSE COALESCE(i.IsReturn, 0)"
                + " END AS IsReturn, d.OperatorId"
                + " FROM Receipt d JOIN ReceiptItem i ON i.PosId = d.PosId AND i.ReceiptId = d.ReceiptId"
                + " LEFT JOIN Towar t ON t.TowId = i.ProductId LEFT JOIN Asort a ON a.AsId = t.AsId"
                + " WHERE COALESCE(d.isActive, 1) = 1 AND d.OperationDate BETWEEN :DateFrom AND :DateTo"
                + " AND (" + SALES + " OR " + REFUND + ")");
        // A null list skips the cashier filter, and so does an empty one, because in() returns
        // early on empty.
        if (cashierIds != null) {
            in(sql, params, "d.OperatorId", "Cashier", cashierIds);
        }
        // An empty card number is treated the same as null, so no customer filter is added.
        if (cardNumber != null && !cardNumber.isEmpty()) {
            // The subquery matches every customer that has this card number.
            sql.append(" AND d.CustomerId IN (SELECT CustomerId FROM Customer WHERE CardNumber = :CardNumber)");
            params.add(DbUtil.param("CardNumber", cardNumber));
        }
        if (positiveOnly) {
            // The test is on the stored item quantity, not on the negated QuantitySold.
            sql.append(" AND i.Quantity > 0");
        }
        sql.append(" ORDER BY t.Nazwa");
        try {
            return DbUtil.query(session, sql.toString(), params, null, false);
        } catch (DbException e) {
            // This method wraps failures in DataAccessException, as its signature declares, unlike
            // the DatabaseException of the other queries.
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    /**
     * The sale of each hour of the period: the hour (0-23), the number of the sale's documents, the
     * quantity and value of their items.
     */
    @Override
    public DeviceIterator getHourlySales(ChangeSet from, ChangeSet to) throws DatabaseException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("DateFrom", from.toDate()));
        params.add(DbUtil.param("DateTo", to.toDate()));
        try {
            // The hour is the number of whole hours from the day's midnight to the operation time,
            // so 14:59 falls in hour 14. Documents are counted by distinct PosId/ReceiptId pairs,
            // because one document has many item rows. Hours with no sales produce no row, and
            // refunds are excluded.
            return DbUtil.query(session, "SELECT DATEDIFF(HOUR, CAST(d.OperationDate AS DATE), d.OperationDate) AS SaleHour,"
                    + " COUNT(DISTINCT CONCAT(d.PosId, '/', d.ReceiptId)) AS ReceiptCount, SUM(i.Quantity) AS QuantitySold,"
                    + " SUM(i.TotalBrutto) AS ValueSold"
                    + " FROM Receipt d JOIN ReceiptItem i ON i.PosId = d.PosId AND i.ReceiptId = d.ReceiptId"
                    + " WHERE COALESCE(d.isActive, 1) = 1 AND d.OperationDate BETWEEN :DateFrom AND :DateTo"
                    + " AND " + SALES
                    + " GROUP BY DATEDIFF(HOUR, CAST(d.OperationDate AS DATE), d.OperationDate) ORDER BY SaleHour", params, null, false);
        } catch (DbException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    /**
     * The uses of the promotions of the filter's loyalty system in its period: a row for each rule
     * applied to an item (ReceiptLoyaltyRule), limited to the filter's rule types, products and
     * documents where it names any.
     */
    public static List<PromotionUsage> loadPromotionUsage(DbSession session, ReportFilter filter) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("System", filter.getSystem()));
        params.add(DbUtil.param("DateFrom", filter.getDateFrom().toDate()));
        params.add(DbUtil.param("DateTo", filter.getDateTo().toDate()));
        // Inner joins drop any usage whose rule, document or item row is missing. Only the product
        // join is LEFT, so a missing product leaves ProductName null.
        StringBuilder sql = new StringBuilder("SELECT t.Nazwa AS ProductName, i.Barcode, i.Quantity,"
                + " i.SellPrice, i.TotalBrutto, r.Value, d.DocNr, d.OperationDate, l.Name AS RuleName"
                + " FROM ReceiptLoyaltyRule r JOIN LoyaltyRule l ON l.RuleId = r.RuleId"
                + " JOIN Receipt d ON d.PosId = r.PosId AND d.ReceiptId = r.ReceiptId"
                + " JOIN ReceiptItem i ON i.ReceiptItemId = r.ReceiptItemId LEFT JOIN Towar t ON t.TowId = i.ProductId"
                + " WHERE l.System = :System AND d.OperationDate BETWEEN :DateFrom AND :DateTo");
        // Empty rule type or product lists add no clause, so they select everything.
        in(sql, params, "l.RuleType", "RuleType", filter.getRuleTypes());
        in(sql, params, "i.ProductId", "Product", filter.getProducts());
        if (!filter.getDocuments().isEmpty()) {
            sql.append(" AND (");
            // Each chosen document adds an OR'd pair with indexed parameters. Two documents give
            // "(d.PosId = :Pos0 AND d.ReceiptId = :Doc0) OR (d.PosId = :Pos1 AND d.ReceiptId =
            // :Doc1)".
            for (int i = 0; i < filter.getDocuments().size(); i++) {
                // The column spec keys must be DocumentId objects whose parts are PosId then
                // ReceiptId; any other key type fails the cast.
                int[] key = ((DocumentId) filter.getDocuments().get(i).getKey()).getParts();
                sql.append(i > 0 ? " OR " : "").append("(d.PosId = :Pos").append(i).append(" AND d.ReceiptId = :Doc")
                        .append(i).append(")");
                params.add(DbUtil.param("Pos" + i, key[0]));
                params.add(DbUtil.param("Doc" + i, key[1]));
            }
            sql.append(")");
        }
        sql.append(" ORDER BY d.OperationDate, i.ReceiptItemId");
        List<PromotionUsage> result = new ArrayList<>();
        // All rows are read into PromotionUsage objects before the finally block closes the
        // iterator, so nothing stays open after the method returns.
        DeviceIterator rows = DbUtil.query(session, sql.toString(), params, null, false);
        try {
            while (rows.hasNext()) {
                result.add(new PromotionUsage(rows.next()));
            }
        } finally {
            rows.close();
        }
        return result;
    }

    /** Adds "AND column IN (values)" when there are values. */
    private static void in(StringBuilder sql, ArrayList<SqlParam> params, String column, String name, List values) {
        // Returning on empty avoids producing an "IN ()" clause. Values must not be null here,
        // because isEmpty is called on the list.
        if (values.isEmpty()) {
            return;
        }
        sql.append(" AND ").append(column).append(" IN (");
        for (int i = 0; i < values.size(); i++) {
            // Parameter names are the name plus an index, so values (4, 9) under Cashier give
            // ":Cashier0, :Cashier1". Name prefixes must differ between calls on the same query,
            // or the parameters clash.
            sql.append(i > 0 ? ", " : "").append(':').append(name).append(i);
            params.add(DbUtil.param(name + i, values.get(i)));
        }
        sql.append(")");
    }
}
