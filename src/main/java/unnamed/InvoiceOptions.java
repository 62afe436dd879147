/*
 * A single shared instance that reads the default customer id from the application parameters and
 * turns it into a document id.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The invoice options: the default recipient of an invoice shown again ([Invoice] DefaultCustomer,
 * the id of a Customer; 0 for none).
 */
public final class InvoiceOptions {

    private static final InvoiceOptions INSTANCE = new InvoiceOptions();

    private InvoiceOptions() {
    }

    public static InvoiceOptions getInstance() {
        return INSTANCE;
    }

    /** The id of the default recipient; empty when there is none. */
    public DocumentId getDefaults() {
        // A missing key gives 0, and any id of 0 or below gives the empty id; for example, 12
        // becomes fromInt(12).
        int id = MainApplication.getParams().getInt("Invoice", "DefaultCustomer", 0);
        return id > 0 ? PosCacheFactory.getInstance().fromInt(id) : PosCacheFactory.getInstance().emptyId();
    }
}
