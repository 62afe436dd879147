/*
 * Extends ReceiptWorker with a list of one row per DailyReport, each holding totals of the
 * receipts of that report's period plus the station's name. read runs one query whose two
 * correlated subqueries share RECEIPTS, filters stations in Java and stops at maxRows kept rows.
 * getColumns gives the captions in display order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The background reader of the fiscal documents list: the daily fiscal reports (DailyReport) of the
 * given stations, each with the gross and VAT totals of the receipts it took in (those of its
 * station after the report before it), newest first.
 */
public class FiscalDocsWorker extends ReceiptWorker {

    /**
     * Matches receipts for report d: same station, Type 1, active, not pending, with OperationDate
     * after that station's previous report and up to d's own time. With reports at T1 then T2, a
     * receipt exactly at T1 counts for T1 and one just after T1 counts for T2. A station's first
     * report has no earlier report, so the 1900 start is its lower bound.
     */
    private static final String RECEIPTS = " FROM Receipt r WHERE r.PosId = d.PosNumber AND r.Type = 1"
            + " AND r.isActive = 1 AND r.IsPending = 0 AND r.OperationDate <= d.ReportTime AND r.OperationDate >"
            + " COALESCE((SELECT MAX(p.ReportTime) FROM DailyReport p WHERE p.PosNumber = d.PosNumber"
            + " AND p.ReportTime < d.ReportTime), TIMESTAMP '1900-01-01 00:00:00')";

    public FiscalDocsWorker(NameResolver users, HashMap<String, PosDevice> devices, int maxRows, AppLogger logger,
            ExecutorService executor) {
        super(users, null, devices, maxRows, logger, executor);
    }

    @Override
    LinkedHashMap<String, String> getColumns() {
        // LinkedHashMap keeps insertion order, which is the order the columns are shown in.
        LinkedHashMap<String, String> columns = new LinkedHashMap<>();
        columns.put("ReportTime", ListColumnSetup.caption(ListColumnSetup.DATE));
        columns.put("PosName", ListColumnSetup.caption(ListColumnSetup.POS));
        columns.put("TotalVat", "VAT");
        columns.put("TotalBrutto", ListColumnSetup.caption(ListColumnSetup.TOTAL_BRUTTO));
        return columns;
    }

    @Override
    List<DataRecord> read(ReceiptCriteria criteria, ListModel model, TicketListener listener) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        String where = "";
        if (model.getSelected("posid") != null) {
            // A station picked in the model is turned into its device number, and the query is
            // narrowed in SQL.
            params.add(DbUtil.param("PosNumber", devices.get(model.getSelected("posid")).getNumber()));
            where = " WHERE d.PosNumber = :PosNumber";
        }
        // The stations set is applied after the query; an empty set keeps every row.
        Set<Integer> stations = stations();
        List<DataRecord> rows = new ArrayList<>();
        // VAT is summed from the ReceiptVat rows whose receipt meets the same RECEIPTS rules.
        // COALESCE makes both totals 0 for a report with no receipts.
        DeviceIterator cursor = DbUtil.query(MainApplication.openSession(), "SELECT d.PosNumber, d.ReportTime,"
                + " (SELECT COALESCE(SUM(r.TotalBrutto), 0)" + RECEIPTS + ") AS TotalBrutto,"
                + " (SELECT COALESCE(SUM(v.TotalVat), 0) FROM ReceiptVat v WHERE EXISTS (SELECT 1"
                + RECEIPTS + " AND r.PosId = v.PosId AND r.ReceiptId = v.ReceiptId)) AS TotalVat"
                + " FROM DailyReport d" + where + " ORDER BY d.ReportTime DESC", params, null, true);
        try {
            // The loop stops once maxRows rows are kept, so rows dropped by the station check do
            // not count toward the cap.
            while (cursor.hasNext() && rows.size() < maxRows) {
                MutableDataRecord row = Records.toMutable(cursor.next());
                if (stations.isEmpty() || stations.contains(row.getInt("PosNumber"))) {
                    row.put("PosName", posName(row.getInt("PosNumber")));
                    rows.add(row);
                }
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
