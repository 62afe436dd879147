package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The action button of the receipt list window: runs the action on the current document. Joined
 * with the document lists job.
 */
class ButtonActionOne implements ActionListener {

    final ReceiptWorker worker;
    final SessionContext session;

    ButtonActionOne(ReceiptWorker worker, SessionContext session) {
        this.worker = worker;
        this.session = session;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
