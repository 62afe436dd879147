package unnamed;

/**
 * Handles the actions of the product list editor.
 */
public class ProductEditorHandler {
}
