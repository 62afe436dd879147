package unnamed;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * The background reader of the fiscal documents list: the fiscal documents of the given stations,
 * with no document store. Joined with the document lists job.
 */
public class FiscalDocsWorker extends ReceiptWorker {

    public FiscalDocsWorker(NameResolver users, HashMap<String, PosDevice> devices, int maxRows, AppLogger logger,
            ExecutorService executor) {
        super(users, null, devices, maxRows, logger, executor);
    }
}
