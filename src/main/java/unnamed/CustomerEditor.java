/*
 * Holds the data source of customer rows that the list window edits. It is built by
 * CustomerEditors.create.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The editor of the customer list the receipt's customer is chosen from: the rows of the customers'
 * table, as the list window edits them.
 */
public class CustomerEditor {

    private final DataSource customers;

    public CustomerEditor(DataSource customers) {
        this.customers = customers;
    }
}
