/*
 * Checked exception carrying a message and underlying cause for stock repair failures.
 */
package unnamed;

/**
 * Checked failure while repairing the stock levels.
 */
public class RepairException extends Exception {

    public RepairException(String message, Throwable cause) {
        super(message, cause);
    }
}
