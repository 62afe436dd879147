/*
 * A checked exception that keeps the message and underlying cause of a failed dictionary-table
 * read.
 */
package unnamed;

/**
 * Checked failure while reading a dictionary table (VAT and tax rates, currencies, payment forms).
 */
public class TableAccessException extends Exception {

    public TableAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
