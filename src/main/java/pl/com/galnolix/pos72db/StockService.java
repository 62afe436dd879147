/*
 * Moves warehouse stock for documents, either from a document record in memory (update) or from
 * the items already saved in ReceiptItem (applyDocument). Both turn each item into a signed
 * change: the quantity times the type's direction from direction, or, for stock-taking, the
 * counted quantity minus the current stock read by stock. Every change goes through addStock,
 * which skips zero, creates the product's Istw rows on first use, and passes the absolute amount
 * with a direction flag to TowarRepository.updateStanMag. Only applyDocument manages a
 * transaction; update runs inside whatever the caller has open.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

import unnamed.Amount;
import unnamed.CashbackAmount;
import unnamed.DataRecord;
import unnamed.DbConnectionException;
import unnamed.DbException;
import unnamed.DbSession;
import unnamed.DbStateException;
import unnamed.DbUtil;
import unnamed.DeviceIterator;
import unnamed.DocumentId;
import unnamed.PosCache;
import unnamed.RecordArray;
import unnamed.RecordException;
import unnamed.SqlParam;
import unnamed.TowarRepository;

/**
 * Stock levels of products in warehouses (Istw, moved through TowarRepository.updateStanMag).
 * Documents of the types 1001, 1002, 1013 and 1023, and the refunds to receipts (8), bring their
 * items' quantities in, orders and contracts (33, 1003, 1011, 1017) and the invoices to receipts
 * (9, whose receipts moved the stock) move nothing, stock-taking (1016) sets the quantity counted,
 * every other type takes its items out. Each method releases the session at the end when asked.
 */
public final class StockService {

    /**
     * Types that bring stock in; a type listed in neither array takes stock out.
     */
    private static final int[] INCOME_TYPES = {8, 1001, 1002, 1013, 1023};

    /**
     * direction checks INCOME_TYPES first, so a type listed in both arrays would count as income.
     */
    private static final int[] NO_STOCK_TYPES = {9, 33, 1003, 1011, 1017};

    private StockService() {
    }

    /**
     * Moves the stock of the store by the items (DocItems) of the document: ProductId and
     * CorrectedDeliveryQuantity (Income, the quantity counted, for stock-taking). With reverse the
     * move is undone. A document with NotChangeStockOnPcmSynchronization moves nothing.
     */
    public static void update(DataRecord document, DocumentId warehouseId, DbSession session, PosCache cache,
            boolean reverse, boolean release) {
        try {
            int documentType = document.getInt("DocumentType").intValue();
            if (DocumentService.isStockChangeDisabled(document) || !document.has("DocItems")) {
                return;
            }
            RecordArray items = document.getArray("DocItems");
            for (int i = 0; i < items.size(); i++) {
                DataRecord item = (DataRecord) items.get(i);
                int productId = cache.toInt(item.getId("ProductId"));
                CashbackAmount change;
                // Stock-taking: the change is the counted quantity minus the current stock. For
                // example, counted 7 with stock 10 gives -3.
                if (documentType == 1016) {
                    change = Amount.of(item.has("Income") ? item.getDecimal("Income") : null)
                            .subtract(stock(session, cache.toInt(warehouseId), productId));
                } else {
                    // Other types: quantity times direction. For example, 5 on a 1001 gives +5, on
                    // a type that takes stock out gives -5, and on type 9 gives 0, which addStock
                    // skips.
                    change = Amount.of(item.getDecimal("CorrectedDeliveryQuantity"))
                            .multiply(Amount.valueOf(direction(documentType)));
                }
                // reverse negates the change just computed, so an ordinary move is undone by
                // running the same document again with reverse.
                addStock(session, cache.toInt(warehouseId), productId, reverse ? change.negate() : change, "");
            }
        } finally {
            if (release) {
                session.release();
            }
        }
    }

    /**
     * Moves the stock of the store by the saved items of a document. With signed the items'
     * quantities are taken as they are (positive in, negative out), otherwise in the direction of
     * the document type (a stock-taking's quantities are set as the stock). itemCondition, when not
     * empty, is an SQL condition on the ReceiptItem columns that picks the items.
     *
     * @param message put before the database's text when a statement fails
     * @param inTransaction run in a transaction of its own (committed here)
     */
    public static void applyDocument(DocumentId documentId, String itemCondition, DocumentId storeId,
            boolean signed, DbSession session, PosCache cache, String message, boolean inTransaction,
            boolean release) throws RecordException, DbConnectionException {
        // transaction records whether this call began a transaction, and done whether the work
        // finished; together they decide the rollback in finally.
        boolean transaction = false;
        boolean done = false;
        try {
            if (inTransaction) {
                session.beginTransaction();
                transaction = true;
            }
            int[] parts = cache.split(documentId);
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("PosId", parts[0]));
            params.add(DbUtil.param("ReceiptId", parts[1]));
            // Fails with message when the document is missing, before any stock moves.
            DataRecord receipt = DbUtil.queryRequired(session, "SELECT Type FROM Receipt"
                    + " WHERE PosId = :PosId AND ReceiptId = :ReceiptId", params, null, message, false);
            int type = receipt.getInt("Type").intValue();
            // With signed the direction is 1, so stored quantities keep their own sign, and the
            // stock-taking branch below is skipped too.
            int direction = signed ? 1 : direction(type);
            // itemCondition is wrapped in parentheses, so an OR inside it cannot widen the station
            // and document condition; null or empty selects all items.
            DeviceIterator cursor = DbUtil.query(session, "SELECT ProductId, Quantity FROM ReceiptItem"
                    + " WHERE PosId = :PosId AND ReceiptId = :ReceiptId"
                    + (itemCondition == null || itemCondition.isEmpty() ? "" : " AND (" + itemCondition + ")"), params,
                    null, false);
            // All items are collected and the cursor closed before addStock runs its own queries
            // and statements on the same session.
            ArrayList<DataRecord> items = new ArrayList<>();
            try {
                while (cursor.hasNext()) {
                    items.add(cursor.next());
                }
            } finally {
                cursor.close();
            }
            for (DataRecord item : items) {
                int productId = item.getInt("ProductId").intValue();
                CashbackAmount quantity = Amount.of(item.getDecimal("Quantity"));
                // For example, Quantity 4 on a 1016 with stock 10 gives -6, on a 1002 gives +4,
                // and with signed a Quantity of -4 gives -4.
                addStock(session, cache.toInt(storeId), productId, !signed && type == 1016
                        ? quantity.subtract(stock(session, cache.toInt(storeId), productId))
                        : quantity.multiply(Amount.valueOf(direction)), message);
            }
            // Commits only when this call began the transaction; otherwise the caller commits.
            if (transaction) {
                session.commit();
            }
            done = true;
        } catch (DbStateException | SQLException e) {
            // Database failures are rethrown as DbException with the same message, and the finally
            // block still rolls back; RecordException and DbConnectionException pass through as
            // they are.
            throw new DbException(e.getMessage(), e);
        } finally {
            // Any failure after beginTransaction, including exceptions not caught above, leaves
            // done false and rolls the transaction back.
            if (transaction && !done) {
                try {
                    session.rollback();
                } catch (DbStateException | SQLException e) {
                    // the session is left as it is; release rolls back too
                }
            }
            if (release) {
                session.release();
            }
        }
    }

    /** 1 when the document type brings goods in, 0 when it moves none, -1 when it takes them out. */
    public static int direction(int documentType) {
        // For example, 1001 gives 1, 9 gives 0, and 1016 gives -1 because it is in neither list;
        // both callers handle 1016 before using the direction.
        for (int type : INCOME_TYPES) {
            if (type == documentType) {
                return 1;
            }
        }
        for (int type : NO_STOCK_TYPES) {
            if (type == documentType) {
                return 0;
            }
        }
        return -1;
    }

    /** The product's stock in the warehouse (zero without an Istw row). */
    private static CashbackAmount stock(DbSession session, int storeId, int productId) {
        // false keeps the caller's session open.
        DataRecord row = TowarRepository.findIstw(productId, storeId, session, false);
        return row == null ? Amount.ZERO : Amount.of(row.getDecimal("stanmag"));
    }

    /**
     * Moves the product's stock in the warehouse; a product without its Istw row there gets its
     * rows first (createIstwRows, in every warehouse of Magazyn, which takes this one in).
     */
    private static void addStock(DbSession session, int storeId, int productId, CashbackAmount change,
            String message) {
        // Zero changes, from a type that moves nothing or from a count equal to the stock, write
        // nothing and create no rows.
        if (change.isZero()) {
            return;
        }
        // The INSERT ... WHERE NOT EXISTS adds this warehouse to Magazyn only when it is missing,
        // so createIstwRows, which builds rows for every warehouse of Magazyn, covers it; running
        // it again adds no duplicate.
        if (TowarRepository.findIstw(productId, storeId, session, false) == null) {
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("MagId", storeId));
            DbUtil.execute(session, "INSERT INTO Magazyn (MagId) SELECT :MagId WHERE NOT EXISTS"
                    + " (SELECT 1 FROM Magazyn WHERE MagId = :MagId)", params, message, false);
            TowarRepository.createIstwRows(productId, BigDecimal.ZERO, session, false);
        }
        // updateStanMag gets the absolute amount with flag 0 when the change is negative and 2
        // otherwise. For example, -3 is passed as 3 with flag 0.
        TowarRepository.updateStanMag(productId, storeId, change.isNegative() ? change.negate() : change, Amount.ZERO,
                change.isNegative() ? 0 : 2, session);
    }
}
