/*
 * Checked exception that keeps both a message and the underlying cause.
 */
package unnamed;

/**
 * Checked failure while loading the barcode formats.
 */
public class CodeFormatException extends Exception {

    public CodeFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
