/*
 * Answers questions about the safe from the Receipt table of one store. last finds the newest
 * active document of a type, and isOpen compares the newest opening with the newest closing.
 * checkState applies that state to a new document, and read sums the payments since the newest
 * opening. Every call runs its queries on the given session; nothing is cached between calls.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * The state and content of the safe, from its documents in the safe's store: it is open after an
 * opening (type 21) not followed by a closing (22); it holds what the opening, the pay-ins (23) and
 * the acceptances (25) brought in less the pay-outs (24) and the releases (26) since the opening
 * (a settlement, 27, counts it and moves nothing).
 */
final class SafeContent {

    private SafeContent() {
    }

    static boolean isSafeDocument(ReceiptType type) {
        // A type counts as a safe document when it appears in StockDocuments.SAFE.
        return Arrays.asList(StockDocuments.SAFE).contains(type);
    }

    /** The ReceiptId of the last document of the type in the store, or 0 for none. */
    private static int last(DbSession session, ReceiptType type, int storage) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("Type", type.getCode()));
        params.add(DbUtil.param("StoreId", storage));
        DataRecord row = DbUtil.querySingle(session, "SELECT MAX(ReceiptId) AS ReceiptId FROM Receipt WHERE Type = :Type"
                + " AND StoreId = :StoreId AND isActive = 1", params, null, false);
        // MAX over no rows still returns one row, with a null value, which becomes 0.
        return row.getValue("ReceiptId") == null ? 0 : row.getInt("ReceiptId");
    }

    static boolean isOpen(DbSession session, int storage) {
        // The newer document wins by ReceiptId: an opening of 105 after a closing of 98 means
        // open. With no documents both are 0, so the safe is closed.
        return last(session, ReceiptType.SAFE_OPEN, storage) > last(session, ReceiptType.SAFE_CLOSE, storage);
    }

    /**
     * Refuses a safe document the safe's state does not allow: an opening of an open safe, any
     * other safe document of a closed one. Other documents pass.
     */
    static void checkState(DbSession session, ReceiptType type, int storage) throws SafeDocumentException {
        if (!isSafeDocument(type)) {
            return;
        }
        boolean open = isOpen(session, storage);
        // A closed safe, including a store with no documents, accepts only an opening. Once it is
        // open, every safe document except another opening passes.
        if (type == ReceiptType.SAFE_OPEN && open) {
            throw new SafeDocumentException("Sejf jest już otwarty");
        }
        if (type != ReceiptType.SAFE_OPEN && !open) {
            throw new SafeDocumentException("Sejf jest zamknięty");
        }
    }

    /**
     * What the open safe holds: the amount of each payment form and currency ("Gotówka (PLN)").
     *
     * @throws SafeClosedException when the safe is closed
     */
    static LinkedHashMap<String, CashbackAmount> read(DbSession session, int storage) throws SafeClosedException {
        if (!isOpen(session, storage)) {
            throw new SafeClosedException("Sejf jest zamknięty", null);
        }
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("StoreId", storage));
        // Counting starts at the newest opening itself (>=), so its amounts are included. The
        // closing and settlement types are not in the IN list.
        params.add(DbUtil.param("Opened", last(session, ReceiptType.SAFE_OPEN, storage)));
        DeviceIterator rows = DbUtil.query(session, "SELECT f.Name, c.Code, r.Type, SUM(p.ValueInCurrency) AS Amount"
                + " FROM Receipt r JOIN ReceiptPayment p ON p.PosId = r.PosId AND p.ReceiptId = r.ReceiptId"
                + " JOIN PaymentForm f ON f.PaymentFormId = p.PaymentFormId JOIN Currency c ON c.CurrencyId = p.CurrencyId"
                + " WHERE r.StoreId = :StoreId AND r.ReceiptId >= :Opened AND r.isActive = 1 AND r.Type IN (21, 23, 24,"
                + " 25, 26) GROUP BY f.Name, c.Code, r.Type ORDER BY f.Name, c.Code", params, null, false);
        LinkedHashMap<String, CashbackAmount> content = new LinkedHashMap<>();
        try {
            while (rows.hasNext()) {
                DataRecord row = rows.next();
                CashbackAmount amount = Amount.of(row.getDecimal("Amount"));
                int type = row.getInt("Type");
                if (type == ReceiptType.SAFE_PAY_OUT.getCode() || type == ReceiptType.SAFE_RELEASE.getCode()) {
                    // Pay-outs and releases subtract: an opening of 1000 PLN cash, a pay-in of 200
                    // and a pay-out of 300 give 900.
                    amount = amount.negate();
                }
                // Rows of different types share one key per form and currency, so merge adds them;
                // the map keeps the query's name-and-code order.
                content.merge(row.getString("Name") + " (" + row.getString("Code") + ")", amount, CashbackAmount::add);
            }
        } finally {
            rows.close();
        }
        return content;
    }
}
