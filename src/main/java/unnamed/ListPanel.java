package unnamed;

import javax.swing.JPanel;

/**
 * The table of a document list window with its totals, filled by the list's worker.
 */
public class ListPanel extends JPanel {

    private final ReceiptWorker receiptWorker;
    private final ListWorker listWorker;
    private final ListDialog totals;
    private final TicketListener documentListener;
    private final PosCache posCache;

    /** documentListener is told when a document of the list changes. */
    public ListPanel(ReceiptWorker receiptWorker, ListWorker listWorker, ListDialog totals,
            TicketListener documentListener, PosCache posCache) {
        this.receiptWorker = receiptWorker;
        this.listWorker = listWorker;
        this.totals = totals;
        this.documentListener = documentListener;
        this.posCache = posCache;
    }

    /** Whether rows can be selected, e.g. to print them. */
    public void setSelectable(boolean selectable) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
