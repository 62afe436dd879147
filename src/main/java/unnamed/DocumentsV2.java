/*
 * Builds ProductRepository objects on the application's current database session; getInstance
 * returns a new object on every call.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/** The products of the documents, as the remote peer's receipt reads them. */
public final class DocumentsV2 {

    private DocumentsV2() {
    }

    public static DocumentsV2 getInstance() {
        return new DocumentsV2();
    }

    public ProductRepository getProducts() {
        return new ProductRepository(MainApplication.getDatabase().getSession());
    }

    /** The product of a Towar row. */
    public static Product loadProduct(DataRecord row) {
        // The Kod column of the row is passed on as the product's code.
        return getInstance().getProducts().toProduct(row, row.getString("Kod"));
    }
}
