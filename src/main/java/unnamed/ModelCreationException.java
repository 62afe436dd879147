/*
 * A checked exception with a message and a cause, which callers building models must catch or
 * declare.
 */
package unnamed;

/**
 * Checked failure while building a list model (assortments, products).
 */
public class ModelCreationException extends Exception {

    public ModelCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
