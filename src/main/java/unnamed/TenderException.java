/*
 * Checked exception that carries only a message; it has no constructor that takes a cause.
 */
package unnamed;

/** A tender of the lane that cannot be taken: no such payment form, or a voucher refused. */
public class TenderException extends Exception {

    public TenderException(String message) {
        super(message);
    }
}
