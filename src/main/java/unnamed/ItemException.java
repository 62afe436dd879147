/*
 * Checked exception whose message is the error code's constant name.
 */
package unnamed;

/**
 * Checked fault of a sale line, named by its error code.
 */
public class ItemException extends Exception {

    public ItemException(ErrorCode code) {
        super(code.name());
    }
}
