/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package unnamed;

/** No cashier is logged in at the station. */
public class LoginRequiredException extends RuntimeException {

    public LoginRequiredException(String message) {
        super(message);
    }
}
