package unnamed;

/** What a product search found. */
public enum ProductSearchResult {
    PRODUCT_FOUND, NOT_FOUND
}
