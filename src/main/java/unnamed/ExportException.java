/*
 * Checked exception for a failed import or export step, with or without an underlying cause.
 */
package unnamed;

/**
 * Checked failure of a data import or export step.
 */
public class ExportException extends Exception {

    public ExportException(String message) {
        super(message);
    }

    /**
     * Keeps the lower-level exception as cause, as moveDocument does when StockService fails.
     */
    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
