package unnamed;

import java.util.EventListener;

/**
 * Follows the edits of the CRM client into the receipt of the CRM screen. Joined with the CRM job;
 * until then it cannot be made.
 */
public class CrmReceiptRecordListener implements EventListener {

    public CrmReceiptRecordListener(MainAppFrame frame, ReceiptModel receipt) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
