/*
 * A checked exception with a message and a cause, both passed on to Exception.
 */
package unnamed;

/**
 * Checked failure while marking a shift as reported.
 */
public class ShiftUpdateException extends Exception {

    public ShiftUpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
