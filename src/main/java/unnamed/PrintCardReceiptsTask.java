/*
 * A Runnable that goes through the card receipt store's pending slips. It prints each one on the
 * card payment printer and marks it printed right after its printout. A printer failure ends the
 * loop and is handed to the frame rather than thrown.
 */
package unnamed;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Prints the card receipts left unprinted.
 */
public class PrintCardReceiptsTask implements Runnable {

    private final MainAppFrame frame;
    private final ProgressMonitor progress;

    public PrintCardReceiptsTask(MainAppFrame frame, ProgressMonitor progress) {
        this.frame = frame;
        this.progress = progress;
    }

    /**
     * Prints each kept card slip of this station, oldest first, and marks it printed; a printer
     * failure stops the printing and is left in the frame's cardPaymentError.
     */
    @Override
    public void run() {
        // Cleared first, so the frame sees only this run's failure, if any.
        frame.cardPaymentError = null;
        try {
            for (CardReceiptStore.Slip slip : MainApplication.getCardReceipts().getPending()) {
                MainApplication.getCardPaymentPrinter().printLines(slip.title, slip.lines);
                MainApplication.getCardReceipts().markPrinted(slip);
            }
        } catch (ECardPaymentPrinterException e) {
            frame.cardPaymentError = e;
        } finally {
            // The progress ends on success, on a printer failure and on any other exception alike.
            progress.finish();
        }
    }
}
