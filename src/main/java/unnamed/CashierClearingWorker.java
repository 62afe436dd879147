package unnamed;

import java.util.concurrent.ExecutorService;

/**
 * The background reader of the cash clearings list: the clearings of the cashiers, of no
 * stations and with no document store. Joined with the document lists job.
 */
public class CashierClearingWorker extends ReceiptWorker {

    public CashierClearingWorker(NameResolver users, int maxRows, AppLogger logger, ExecutorService executor) {
        super(users, null, null, maxRows, logger, executor);
    }
}
