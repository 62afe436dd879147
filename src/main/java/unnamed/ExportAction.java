package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The export button of the receipt list window: exports the documents of the list. Joined with
 * the document lists job.
 */
class ExportAction implements ActionListener {

    final ReceiptWorker worker;
    final SessionContext session;

    ExportAction(ReceiptWorker worker, SessionContext session) {
        this.worker = worker;
        this.session = session;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
