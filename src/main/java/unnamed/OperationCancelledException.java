/*
 * A subclass of InvoiceException carrying only a message, so handlers can catch this case apart
 * from other invoice failures.
 */
package unnamed;

/**
 * The user chose not to leave an operation: the view of it stays open.
 */
public class OperationCancelledException extends InvoiceException {

    public OperationCancelledException(String message) {
        super(message);
    }
}
