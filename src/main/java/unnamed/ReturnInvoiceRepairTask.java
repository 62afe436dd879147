/*
 * Runs as a background job that reports to a CashierUser. It first reads every type-12 refund that
 * has an external number and no type-9 link. For each one it asks the document service for the
 * document with that number and, when found, links it to the refund. Each link adds to a count
 * that progress reports and getChangedCount reads.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Repairs the refund invoices (type 12) that lost their link to the invoice they correct: the
 * invoice named by the refund's external number (DocExt) is looked up through the document
 * service and linked to it.
 */
public class ReturnInvoiceRepairTask implements Runnable {

    private final CashierUser progress;
    /**
     * Volatile, so another thread calling getChangedCount sees the count the running task writes.
     */
    private volatile int changed = 0;

    public ReturnInvoiceRepairTask(CashierUser progress) {
        this.progress = progress;
    }

    @Override
    public void run() {
        try {
            DeviceIterator unlinked = DbUtil.query(MainApplication.getDatabase().getSession(),
                    "SELECT r.PosId, r.ReceiptId, d.ExternalDocNumber FROM Receipt r JOIN DocExt d ON d.PosId = r.PosId"
                    + " AND d.ReceiptId = r.ReceiptId WHERE r.Type = 12 AND d.ExternalDocNumber IS NOT NULL"
                    + " AND NOT EXISTS (SELECT 1 FROM ReceiptToReceipt l WHERE l.PosId = r.PosId"
                    + " AND l.ReceiptId = r.ReceiptId AND l.Type = 9)", DbUtil.newParams(), null, false);
            // All rows are read and the cursor closed before the first service call, so no query
            // stays open while the service works.
            ArrayList<DataRecord> refunds = new ArrayList<>();
            try {
                while (unlinked.hasNext()) {
                    refunds.add(unlinked.next());
                }
            } finally {
                unlinked.close();
            }
            ServiceFacade service = ServiceFacade.getInstance();
            for (DataRecord refund : refunds) {
                MutableDataRecord number = new MutableDataRecord();
                number.put("DocNr", refund.getString("ExternalDocNumber"));
                ServiceFacade.Latch found = new ServiceFacade.Latch();
                ServiceITask lookup = new ServiceITask(service, number, found);
                service.run(lookup, found);
                // A failure ends the whole run: the exception is caught below and reported, and
                // the remaining refunds are left unprocessed.
                if (lookup.error != null) {
                    throw lookup.error;
                }
                // When no document has that number, the refund is skipped and not counted.
                if (lookup.result == null) {
                    continue;
                }
                MutableDataRecord invoice = new MutableDataRecord();
                // The found document's PosId and ReceiptId become the InvoiceId set on the refund.
                invoice.put("InvoiceId", PosCacheFactory.getInstance().fromParts(lookup.result.getInt("PosId"),
                        lookup.result.getInt("ReceiptId")));
                ServiceFacade.Latch linked = new ServiceFacade.Latch();
                ServiceADocumentItemTask link = new ServiceADocumentItemTask(service, PosCacheFactory.getInstance()
                        .fromParts(refund.getInt("PosId"), refund.getInt("ReceiptId")), invoice, linked);
                service.run(link, linked);
                if (link.error != null) {
                    throw link.error;
                }
                changed++;
                progress.reportProgress(ProgressKind.COUNT, changed);
            }
        } catch (OperationException | DbException e) {
            progress.report(ReportLevel.ERROR, e.getMessage());
        } finally {
            // finish runs on success, on a reported failure and on any other exception alike.
            progress.finish();
        }
    }

    public int getChangedCount() {
        return changed;
    }
}
