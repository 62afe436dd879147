package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The print button of a document list window: prints the documents selected in the panel, with
 * the print layout of the given document id. Joined with the document lists job.
 */
class PrintAction implements ActionListener {

    final ButtonFactory buttonFactory;
    final ReceiptWorker worker;
    final ListPanel panel;
    final DocumentId printId;

    PrintAction(ButtonFactory buttonFactory, ReceiptWorker worker, ListPanel panel, DocumentId printId) {
        this.buttonFactory = buttonFactory;
        this.worker = worker;
        this.panel = panel;
        this.printId = printId;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
