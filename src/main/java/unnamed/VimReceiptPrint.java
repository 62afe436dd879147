/*
 * Queues receipts and prints them, in the order added, on the fiscal printer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/** The printout of the remote peer's receipts: printed on the fiscal printer. */
public class VimReceiptPrint {

    private final List<Receipt> receipts = new ArrayList<>();

    void add(Receipt receipt) {
        receipts.add(receipt);
    }

    public void print() throws PrinterException {
        for (Receipt receipt : receipts) {
            receipt.print(MainApplication.getFiscalPrinter());
        }
        // The queue is cleared only after every receipt printed. A PrinterException therefore
        // keeps the whole queue, and a retry starts again from the first receipt.
        receipts.clear();
    }
}
