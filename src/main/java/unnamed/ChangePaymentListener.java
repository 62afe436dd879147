/*
 * Reads the id of the shown document. If the document belongs to another point of sale, it refuses
 * with an info message. Otherwise it asks the main frame to change the payment of that receipt
 * number.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Changes the payments of the receipt the history shows (the frame's change of payment): of the
 * last receipt when it shows the last printed one, of any receipt when it previews one.
 */
class ChangePaymentListener implements ActionListener {

    final ReceiptHistoryPanel panel;

    ChangePaymentListener(ReceiptHistoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Part 0 is compared with this station's number, and part 1 is passed on as the receipt
        // number.
        int[] key = panel.document.getId().getParts();
        if (key[0] != MainApplication.getPosNumber()) {
            AppConfig.getMainFrame().showInfo("Zmiana formy płatności",
                    "Formę płatności można zmienić tylko dla paragonu tego stanowiska.");
            return;
        }
        // The flag is the negation of preview, so true means the last printed receipt is shown.
        AppConfig.getMainFrame().changePayment(key[1], !panel.preview);
    }
}
