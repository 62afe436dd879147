package unnamed;

/**
 * The product list of the product list editor. Joined with the list editors job.
 */
public class ProductListModel {
}
