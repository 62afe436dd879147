/*
 * A checked exception that carries only a message and its cause.
 */
package unnamed;

/**
 * A document could not be saved.
 */
public class SaveException extends Exception {

    public SaveException(String message, Throwable cause) {
        super(message, cause);
    }
}
