/*
 * A checked exception that carries only a message, with no cause attached.
 */
package unnamed;

/**
 * An imported formula pattern that could not be saved; the import goes on with the next.
 */
public class IngredientException extends Exception {

    public IngredientException(String message) {
        super(message);
    }
}
