/*
 * A checked exception that keeps a message and a cause; ReceiptStore.loadReceipt rethrows it as
 * DocumentReadException.
 */
package unnamed;

/**
 * Checked failure of a record or record id, e.g. an id that cannot be split into its parts.
 */
public class RecordException extends Exception {

    public RecordException(String message, Throwable cause) {
        super(message, cause);
    }
}
