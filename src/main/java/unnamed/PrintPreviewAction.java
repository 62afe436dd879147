package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The print button of the receipt list window: the preview of the printout of the current
 * document, as the kind of its type (a receipt, WZ or RW), to be printed again from it.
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
        if (row == null) {
            frame.showInfo("Podgląd wydruku", "Wybierz dokument z listy.");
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

    /** The printout of the document type: a WZ (petrol or standard), an RW or else a receipt. */
    static ReceiptType2 kindOf(int type, Receipt receipt) {
        if (type == 14 || type == ReceiptType.EXTERNAL_RELEASE.getCode()) {
            return receipt.getPetrolInfo().isEmpty() ? ReceiptType2.WZ_STANDARD : ReceiptType2.WZ_PETROL;
        }
        return type == ReceiptType.DOMESTIC_RELEASE.getCode() ? ReceiptType2.RW : ReceiptType2.RECEIPT;
    }
}
