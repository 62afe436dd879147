package unnamed;

/**
 * The products and customers a document list reads. Joined with the document lists job.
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
