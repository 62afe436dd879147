/*
 * Holds the product repository, database session and logger a document list is handed; it only
 * stores them as final fields.
 */
package unnamed;

/**
 * The products and customers the frame hands a document list.
 */
public class DocumentListSource {

    private final ProductRepository products;
    private final DbSession customers;
    private final AppLogger logger;

    public DocumentListSource(ProductRepository products, DbSession customers, AppLogger logger) {
        this.products = products;
        this.customers = customers;
        this.logger = logger;
    }
}
