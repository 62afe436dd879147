/*
 * The three outcomes of ProductSearch.find: a product, a customer card, or nothing.
 */
package unnamed;

/** What a product search found. */
public enum ProductSearchResult {
    PRODUCT_FOUND, CUSTOMER_CARD_FOUND, NOT_FOUND
}
