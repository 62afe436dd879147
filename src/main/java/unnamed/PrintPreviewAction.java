package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The print button of the receipt list window: shows the preview of the current document, with
 * the print layout of the given document id. Joined with the document lists job.
 */
class PrintPreviewAction implements ActionListener {

    final ReceiptWorker worker;
    final SessionContext session;
    final DocumentId printId;

    PrintPreviewAction(ReceiptWorker worker, SessionContext session, DocumentId printId) {
        this.worker = worker;
        this.session = session;
        this.printId = printId;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
