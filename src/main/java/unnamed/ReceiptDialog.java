/*
 * Lets the caller check, after closing, whether the change was accepted.
 */
package unnamed;

/**
 * The dialog that changes the payment form of a receipt; isAccepted after it closes.
 */
public interface ReceiptDialog extends ContentView {

    boolean isAccepted();
}
