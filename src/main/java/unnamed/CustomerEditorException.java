/*
 * A checked exception with a message only, declared by CustomerEditors.create.
 */
package unnamed;

/** The customer list editor cannot be made. */
public class CustomerEditorException extends Exception {

    public CustomerEditorException(String message) {
        super(message);
    }
}
