/*
 * A checked exception that carries the message and the underlying cause of a failed printer driver
 * setup.
 */
package unnamed;

/**
 * Checked failure while creating the driver of a printer.
 */
public class PrinterDriverException extends Exception {

    public PrinterDriverException(String message, Throwable cause) {
        super(message, cause);
    }
}
