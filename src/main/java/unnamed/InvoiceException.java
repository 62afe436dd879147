/*
 * Unchecked exception with a message and an optional cause; InvoiceModel.save catches it around
 * storing the invoice and rethrows it as SaveException.
 */
package unnamed;

/**
 * Failure of an invoice view or its invoice. Unchecked: InvoicePanel inherits
 * AbstractInvoice.getComponent(), which throws it, as the implementation of
 * ContentView.getComponent().
 */
public class InvoiceException extends RuntimeException {

    public InvoiceException(String message) {
        super(message);
    }

    public InvoiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
