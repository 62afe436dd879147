/*
 * Holds the data source of customer rows for the customer editor; the package-visible field is
 * fixed once set.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The customers of the customer editor.
 */
public class CustomerList {

    final DataSource rows;

    public CustomerList(DataSource rows) {
        this.rows = rows;
    }
}
