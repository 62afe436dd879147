/*
 * Lets the user pick which documents a report covers. It queries every document that has at least
 * one loyalty rule of the report's system, newest first, and shows them in a column dialog with
 * the documents already in the caller's list ticked. On acceptance it rebuilds that same list in
 * place.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Chooses the documents a promotion usage report is limited to, among the documents with a
 * promotion of the loyalty system (PC-Loyalty in loyalty mode, else M/platform).
 */
final class DocumentSelection {

    private DocumentSelection() {
    }

    /** Shows the documents, those in the list ticked; the documents chosen replace the list. */
    static void select(boolean loyaltyMode, List<ColumnSpec> documents) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("System", new ReportFilter(loyaltyMode).getSystem()));
        List<ColumnSpec> offered = new ArrayList<>();
        // DISTINCT keeps a document once however many matching rules it has; the iterator is
        // closed in finally even when reading a row fails.
        DeviceIterator rows = DbUtil.query(MainApplication.getDatabase().getSession(),
                "SELECT DISTINCT d.PosId, d.ReceiptId, d.DocNr, d.OperationDate FROM Receipt d"
                        + " JOIN ReceiptLoyaltyRule r ON r.PosId = d.PosId AND r.ReceiptId = d.ReceiptId"
                        + " JOIN LoyaltyRule l ON l.RuleId = r.RuleId WHERE l.System = :System"
                        + " ORDER BY d.OperationDate DESC", params, null, false);
        try {
            while (rows.hasNext()) {
                DataRecord row = rows.next();
                offered.add(new ColumnSpec(new DocumentId(row.getInt("PosId"), row.getInt("ReceiptId")),
                        row.getString("DocNr")));
            }
        } finally {
            rows.close();
        }
        // Documents are matched by key, not by object, so the ticks carry over to the freshly
        // built ColumnSpec objects.
        List<Object> keys = new ArrayList<>();
        for (ColumnSpec document : documents) {
            keys.add(document.getKey());
        }
        MainAppFrame frame = AppConfig.getMainFrame();
        ColumnsDialog dialog = ColumnsDialogs.create(frame, offered, keys, "Dokumenty na raporcie", -1);
        frame.showDialog(dialog, true);
        // On cancel the list stays as it was. On accept it holds only offered documents whose key
        // is in keys, in the offered order (newest first), so documents no longer offered drop
        // out.
        if (dialog.isAccepted()) {
            documents.clear();
            for (ColumnSpec document : offered) {
                if (keys.contains(document.getKey())) {
                    documents.add(document);
                }
            }
        }
    }
}
