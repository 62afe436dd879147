/*
 * Checked exception carrying a message and the underlying cause.
 */
package unnamed;

/**
 * Checked failure while loading the item kinds.
 */
public class ItemKindException extends Exception {

    public ItemKindException(String message, Throwable cause) {
        super(message, cause);
    }
}
