/*
 * Stores a receipt on behalf of the cashier currently logged in to the application session. When
 * no cashier is present, it throws a checked exception before anything is saved.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/** Keeps the printed receipts: saved, numbered, through ReceiptDao. */
public final class ReceiptArchive {

    /**
     * Private so the class is used only through its static method.
     */
    private ReceiptArchive() {
    }

    /** @throws SafeDocumentException when no cashier is logged in, or saving fails */
    public static void store(Receipt receipt) throws SafeDocumentException {
        Operator cashier = MainApplication.getSessionManager().getOperatorContext().getCurrentOperator();
        // The check comes before receipt.store, so a receipt is never stored without an operator.
        if (cashier == null) {
            throw new SafeDocumentException("Żaden kasjer nie jest zalogowany");
        }
        receipt.store(cashier);
    }
}
