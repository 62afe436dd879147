/*
 * Checked exception carrying a message and cause when report printing fails.
 */
package unnamed;

/**
 * A report could not be printed.
 */
public class ReportPrintException extends Exception {

    public ReportPrintException(String message, Throwable cause) {
        super(message, cause);
    }
}
