/*
 * A ReceiptPanel that passes every constructor argument unchanged to the base class and adds a way
 * to set the receipt's description.
 */
package unnamed;

/**
 * The tab of a receipt that carries a note, e.g. of the order it was made for.
 */
public class NoteReceiptPanel extends ReceiptPanel {

    public NoteReceiptPanel(MainAppFrame frame, Receipt receipt, Object catalog, CashierUser salesman, Object input,
            Object fiscal, Object values, boolean active, boolean tabbed, boolean option, int tableNumber,
            Object display) {
        super(frame, receipt, catalog, salesman, input, fiscal, values, active, tabbed, option, tableNumber,
                display);
    }

    /** The note of the receipt, its description, shown in its tab's title. */
    public void setNote(String note) {
        // The text is stored in the receipt's description, not in the panel, so it stays with the
        // receipt.
        getReceipt().getDescription().setText(note);
        // Refreshes at once, so the changed description is shown without waiting for another
        // update.
        refresh(true);
    }
}
