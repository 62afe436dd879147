/*
 * Its one method gives the product list that a choice shows and filters.
 */
package unnamed;

/**
 * The products offered for a choice (e.g. of the shelf labels), with their group filter.
 */
public interface ProductSource {

    ProductList getProductList();
}
