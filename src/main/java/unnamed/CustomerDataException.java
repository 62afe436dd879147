/*
 * A checked exception that always carries a message and a cause; CustomerUtil passes a null cause
 * when there is no underlying failure.
 */
package unnamed;

/**
 * Checked failure while loading customers, customer cards or deliveries.
 */
public class CustomerDataException extends Exception {

    public CustomerDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
