/*
 * Hands out services over one shared database session; each getter builds a new DocumentService or
 * ProductRepository on it, so nothing is cached between calls.
 */
package unnamed;

/**
 * The stock documents of the database, for the document editor: their document service and the
 * products their lines are chosen from.
 */
public class DocumentStudio {

    private final DbSession session;

    public DocumentStudio(DbSession session) {
        this.session = session;
    }

    public DocumentService getDocuments() {
        return new DocumentService(session);
    }

    public ProductRepository getProducts() {
        return new ProductRepository(session);
    }
}
