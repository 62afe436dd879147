package unnamed;

/**
 * Handles the actions of the product list editor. Joined with the list editors job.
 */
public class ProductEditorHandler {
}
