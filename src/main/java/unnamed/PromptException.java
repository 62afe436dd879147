/*
 * Checked exception that always carries a message and the cause beneath it.
 */
package unnamed;

/**
 * Failure of a prepaid or bill session: the provider cannot be reached or refused the session.
 */
public class PromptException extends Exception {

    public PromptException(String message, Throwable cause) {
        super(message, cause);
    }
}
