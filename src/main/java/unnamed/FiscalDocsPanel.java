/*
 * Adds nothing to ListPanel and passes the worker, list worker, totals dialog, filter and cache on
 * unchanged.
 */
package unnamed;

/**
 * The table of the fiscal documents list window with its totals. The rows come from its worker.
 */
public class FiscalDocsPanel extends ListPanel {

    public FiscalDocsPanel(FiscalDocsWorker worker, ListWorker listWorker, ListDialog totals, FiscalDocsFilter filter,
            PosCache posCache) {
        super(worker, listWorker, totals, filter, posCache);
    }
}
