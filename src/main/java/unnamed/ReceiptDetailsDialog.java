package unnamed;

import javax.swing.JLabel;
import pl.com.galnolix.pcpos7.application.main.DialogOptions;

/**
 * The details of a receipt loaded on request.
 */
public class ReceiptDetailsDialog implements ContentView {

    public ReceiptDetailsDialog(MainAppFrame frame, ReceiptDetailsRequest request, DialogOptions options,
            JLabel title) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
