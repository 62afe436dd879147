/*
 * Checked exception that always carries both a message and an underlying cause, since it has no
 * other constructor.
 */
package unnamed;

/**
 * Checked failure while reading the settings a new receipt is built from.
 */
public class ReceiptConfigException extends Exception {

    public ReceiptConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
