/*
 * Plain checked exception whose message and cause go straight to Exception.
 */
package unnamed;

/**
 * Checked failure while loading the product categories.
 */
public class CategoryException extends Exception {

    public CategoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
