/*
 * One registered card back end: it creates a transaction per operation, bound to the window
 * listener, and tells whether it is active and whether the card must be read first.
 */
package pl.com.galnolix.cardpayment;

/**
 * One card payment back end (a terminal and its protocol), registered under its name.
 */
public interface ICardPaymentService extends ICardPaymentServiceInfo {

    /** A new transaction whose questions and messages go to the listener. */
    ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener listener);

    /** Ends the service's connections. */
    void dispose();

    boolean isActive();

    /** Whether the service reads the card from the program's reader before the transaction. */
    boolean isFeatureWaitForCardSwipe();

    String getDescription();
}
