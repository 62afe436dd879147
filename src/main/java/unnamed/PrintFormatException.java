/*
 * Checked exception with a message and cause; PrintManager uses it to wrap printer failures.
 */
package unnamed;

/**
 * Checked failure while reading or printing a print template.
 */
public class PrintFormatException extends Exception {

    public PrintFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
