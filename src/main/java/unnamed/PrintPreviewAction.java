/*
 * Opens a print preview for the list's current row. printOwn first hands invoices, refunds and
 * pay-in or pay-out documents to the frame's own reprint methods. Any other type is loaded as a
 * receipt and shown in a WzPrintPanel dialog, with kindOf choosing the printout kind from the type
 * code and the receipt's petrol data. A database failure while loading shows an error box.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The print button of the receipt list window: the preview of the printout of the current
 * document, as the kind of its type (a receipt, WZ or RW), to be printed again from it; an
 * invoice, a refund or a cash document is printed by the frame's own printout of it.
 */
class PrintPreviewAction extends AbstractAction {

    final ReceiptWorker worker;
    final SessionContext session;
    final DocumentId printId;

    /** @param printId the print layout's document; the empty id: the document's own */
    PrintPreviewAction(ReceiptWorker worker, SessionContext session, DocumentId printId) {
        super("Podgląd wydruku");
        this.worker = worker;
        this.session = session;
        this.printId = printId;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MainAppFrame frame = AppConfig.getMainFrame();
        DataRecord row = worker.getWindow().getPanel().getCurrentRow();
        // No current row means nothing is selected, so only a hint is shown.
        if (row == null) {
            frame.showInfo("Podgląd wydruku", "Wybierz dokument z listy.");
            return;
        }
        // This comes before loading the receipt, so the frame's own printouts need no database
        // read here.
        if (printOwn(frame, row.getId("DocId"), row.getInt("Type"))) {
            return;
        }
        try {
            Receipt receipt = MainApplication.getDatabase().getDocuments().getReceipt(row.getId("DocId"), false);
            frame.showDialog(new WzPrintPanel(frame, new PrintableDocument(receipt), kindOf(row.getInt("Type"), receipt),
                    "Podgląd wydruku " + receipt.getDocumentNumber(), false, null), true);
        } catch (DbException ex) {
            frame.showError("Podgląd wydruku", ex.getMessage(), ex);
        }
    }

    /**
     * Prints the document by the frame's own printout of its type: an invoice, a refund or a cash
     * document; false for the other types.
     */
    static boolean printOwn(MainAppFrame frame, DocumentId id, int type) {
        // Both invoice types share the invoice reprint; a type matching none of the branches
        // returns false.
        if (type == ReceiptType.INVOICE_VAT.getCode() || type == ReceiptType.INVOICE_FOR_CUSTUMER.getCode()) {
            frame.reprintInvoice(id);
        } else if (type == ReceiptType.RECEIPT_REFUND.getCode()) {
            frame.reprintCorrection(id);
        } else if (type == ReceiptType.PAY_IN.getCode() || type == ReceiptType.PAY_OUT.getCode()) {
            frame.printCashMovement(id);
        } else {
            return false;
        }
        return true;
    }

    /** The printout of the document type: a WZ (petrol or standard), an RW or else a receipt. */
    static ReceiptPrintType kindOf(int type, Receipt receipt) {
        if (type == 14 || type == ReceiptType.EXTERNAL_RELEASE.getCode()) {
            // Empty petrol info selects the standard WZ layout, and any petrol data selects the
            // petrol one.
            return receipt.getPetrolInfo().isEmpty() ? ReceiptPrintType.WZ_STANDARD : ReceiptPrintType.WZ_PETROL;
        }
        // Every type not matched above, including unknown codes, prints as a plain receipt.
        return type == ReceiptType.DOMESTIC_RELEASE.getCode() ? ReceiptPrintType.RW : ReceiptPrintType.RECEIPT;
    }
}
