/*
 * Holds the frame, title and optional action that a confirmation panel is built from. Both
 * constructors end in the three-argument one, so the fields are assigned in one place.
 */
package unnamed;

/**
 * The confirmation shown before a guarded action runs, e.g. handing receipts over to another
 * operator.
 */
public class ReceiptConfirmAction implements PanelFactory {

    private final MainAppFrame frame;
    private final String title;
    private final Action action;

    public ReceiptConfirmAction(MainAppFrame frame, String title) {
        // Delegates with a null action, so a confirmation built this way stands for itself.
        this(frame, title, null);
    }

    /** action: the action confirmed, or null when the confirmation stands for itself. */
    public ReceiptConfirmAction(MainAppFrame frame, String title, Action action) {
        this.frame = frame;
        this.title = title;
        this.action = action;
    }
}
