/*
 * Refreshes the frame's receipt list, when one is open, on every change event this listener
 * receives, without forcing.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the list of receipts again whenever a tab of the main window opens or closes.
 */
public class ReceiptListRefreshListener implements ChangeListener {

    private final MainAppFrame frame;

    public ReceiptListRefreshListener(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        ReceiptListView list = frame.getReceiptList();
        if (list != null) {
            list.refresh(false);
        }
    }
}
