/*
 * Checked exception for one imported product that failed to save, carrying its message and cause.
 */
package unnamed;

/**
 * An imported product that could not be saved; the import goes on with the next.
 */
public class ProductSaveException extends Exception {

    public ProductSaveException(String message, Throwable cause) {
        super(message, cause);
    }
}
