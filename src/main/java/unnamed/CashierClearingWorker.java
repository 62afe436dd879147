/*
 * Builds one SQL query per call to read: closed shifts, and active Receipt rows of Type 4 joined
 * to their shift, with an optional operator filter and a choice of type. An outer query orders the
 * union by end date, reading stops at maxRows, and each row gets the operator's resolved name and
 * a type caption. getColumns fixes which of these fields the list shows and in what order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The background reader of the cash clearings list: the closed shifts of the cashiers (type 0, a
 * clearing: the cash the drawer held at the opening in, the cash counted at the close out) and
 * their pay-outs (type 1, a partial collection), of no stations and with no document store,
 * newest first.
 */
public class CashierClearingWorker extends ReceiptWorker {

    /**
     * Set by the caller before read; it takes precedence over the operator chosen in the list
     * model.
     */
    private CashierClearing source = null;

    public CashierClearingWorker(NameResolver users, int maxRows, AppLogger logger, ExecutorService executor) {
        super(users, null, null, maxRows, logger, executor);
    }

    /** Reads the clearings of this operator only; null for those of every operator. */
    void setSource(CashierClearing source) {
        this.source = source;
    }

    @Override
    LinkedHashMap<String, String> getColumns() {
        // A LinkedHashMap keeps the insertion order, which becomes the column order.
        LinkedHashMap<String, String> columns = new LinkedHashMap<>();
        columns.put("ShiftStartDate", "Początek zmiany");
        columns.put("ShiftEndDate", ListColumnSetup.caption(ListColumnSetup.DATE));
        columns.put("OperatorName", ListColumnSetup.caption(ListColumnSetup.OPERATOR));
        columns.put("TypeName", ListColumnSetup.caption(ListColumnSetup.DOC_TYPE));
        columns.put("TotalCashIn", "Przyjęto");
        columns.put("TotalCashOut", "Wydano");
        return columns;
    }

    @Override
    List<DataRecord> read(ReceiptCriteria criteria, ListModel model, TicketListener listener) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        String operator = "";
        String chosen = model.getSelected("cashierid");
        // The source wins over the selection; a selection that is not a number makes parseInt
        // throw.
        if (source != null || chosen != null) {
            params.add(DbUtil.param("OperatorId", source != null ? PosCacheFactory.getInstance().toInt(source.getId())
                    : Integer.parseInt(chosen)));
            // The same clause ends both selects below, so one :OperatorId parameter serves either
            // or both of them.
            operator = " AND s.OperatorId = :OperatorId";
        }
        String type = model.getSelected("type");
        String clearings = "SELECT s.OpenTime AS ShiftStartDate, s.CloseTime AS ShiftEndDate, s.OperatorId, s.ShiftId,"
                + " 0 AS ClearingType, s.OpenCash AS TotalCashIn, s.CloseCash AS TotalCashOut FROM CashierShift s"
                + " WHERE s.CloseTime IS NOT NULL" + operator;
        String collections = "SELECT s.OpenTime AS ShiftStartDate, r.OperationDate AS ShiftEndDate, s.OperatorId,"
                + " s.ShiftId, 1 AS ClearingType, 0 AS TotalCashIn, r.TotalToPay AS TotalCashOut FROM Receipt r"
                + " JOIN CashierShift s ON s.ShiftId = r.ShiftId WHERE r.Type = 4 AND r.isActive = 1" + operator;
        // "0" gives clearings only, "1" gives collections only, and anything else, null included,
        // gives both. UNION ALL pairs their columns by position, which is why both selects list
        // them in the same order.
        String sql = "0".equals(type) ? clearings : "1".equals(type) ? collections : clearings + " UNION ALL "
                + collections;
        List<DataRecord> rows = new ArrayList<>();
        // Wrapping the union lets ORDER BY use the ShiftEndDate alias across both parts.
        DeviceIterator cursor = DbUtil.query(MainApplication.openSession(), "SELECT * FROM (" + sql
                + ") c ORDER BY ShiftEndDate DESC", params, null, true);
        try {
            while (cursor.hasNext() && rows.size() < maxRows) {
                MutableDataRecord row = Records.toMutable(cursor.next());
                row.put("OperatorName", users.resolveName(PosCacheFactory.getInstance().fromInt(row.getInt("OperatorId"))));
                row.put("TypeName", row.getInt("ClearingType") == 0 ? "Rozliczenie" : "Odbiór częściowy");
                rows.add(row);
            }
        } finally {
            // Closed even when reading a row fails.
            cursor.close();
        }
        return rows;
    }
}
