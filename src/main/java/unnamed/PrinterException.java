/*
 * Checked exception that wraps a printer failure with its message and originating cause.
 */
package unnamed;

/**
 * Checked failure of the fiscal printer.
 */
public class PrinterException extends Exception {

    public PrinterException(String message, Throwable cause) {
        super(message, cause);
    }
}
