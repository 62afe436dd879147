/*
 * Builds a client service over the Customer table, with an optional schema name in front.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * Makes the CRM client service.
 */
public final class ClientServices {

    private ClientServices() {
    }

    /** The clients of the table Customer, in the schema given (empty: the database's default one). */
    public static ClientService create(DbSession crmDatabase, String schema) {
        // With schema "crm" the table name becomes "crm.Customer". schema must not be null,
        // because isEmpty is called on it. The columns come from the database's customers table.
        return new ClientService(new PosDatabase.Table(crmDatabase, schema.isEmpty() ? "Customer" : schema + ".Customer",
                1, true, PosDatabase.customers(crmDatabase).getColumns()));
    }
}
