/*
 * Adds nothing to ListPanel and hands the clearing worker, list worker, totals dialog, filter and
 * cache straight to its constructor.
 */
package unnamed;

/**
 * The table of the cash clearings list window with its totals. The rows come from its worker.
 */
public class CashierClearingPanel extends ListPanel {

    public CashierClearingPanel(CashierClearingWorker worker, ListWorker listWorker, ListDialog totals,
            CashClearingFilter filter, PosCache posCache) {
        super(worker, listWorker, totals, filter, posCache);
    }
}
