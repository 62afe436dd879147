package unnamed;

/**
 * Checks the products edited in the product list editor. Joined with the list editors job.
 */
public class ProductValidator {
}
