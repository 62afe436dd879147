/*
 * Keeps the PosDatabase passed to its constructor in a final field and exposes no methods.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The invoices of the database, for their list.
 */
public class InvoiceListSource {

    private final PosDatabase database;

    public InvoiceListSource(PosDatabase database) {
        this.database = database;
    }
}
