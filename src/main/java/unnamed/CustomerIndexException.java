/*
 * A checked exception with a message only; CustomerIndex.getByIndex throws it when the key has no
 * plate.
 */
package unnamed;

/** No customer stands at the quick index. */
public class CustomerIndexException extends Exception {

    public CustomerIndexException(String message) {
        super(message);
    }
}
