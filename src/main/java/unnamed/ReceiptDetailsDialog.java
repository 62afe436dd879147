/*
 * Loads the stored receipt in the constructor through the application's database session and hands
 * it to a ReceiptHistoryPanel. attach, activate and deactivate are all forwarded to that panel,
 * and the label passed in becomes the header.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;

import pl.com.galnolix.pcpos7.application.main.DialogOptions;
import pl.com.galnolix.pcpos7.application.main.KeyBinding;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The details of a receipt loaded on request: the preview of the stored receipt in the receipt
 * history (its items, VAT, payments, change, discounts, customer and card), under its title.
 */
public class ReceiptDetailsDialog implements ContentView {

    private final JLabel title;
    private final ReceiptHistoryPanel history;

    public ReceiptDetailsDialog(MainAppFrame frame, ReceiptDetailsRequest request, DialogOptions options,
            JLabel title) {
        this.title = title;
        // The receipt id is read once here, so the request must carry it before the dialog is
        // built.
        HistoryDocument document = HistoryDocument.load(request.getReceiptId(), MainApplication.getDatabase()
                .getSession());
        this.history = new ReceiptHistoryPanel(frame, document, true, KeyBinding.CLOSE, false,
                document.getCustomerCard(), true);
    }

    @Override
    public void attach(ViewHost host) {
        history.attach(host);
    }

    @Override
    public Component getHeader() {
        return title;
    }

    @Override
    public void activate() {
        history.activate();
    }

    @Override
    public void deactivate() {
        history.deactivate();
    }
}
