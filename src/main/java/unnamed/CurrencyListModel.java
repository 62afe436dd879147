/*
 * Holds the data source of currency rows for the currency editor; the package-visible field is
 * fixed once set.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The currencies of the currency editor.
 */
public class CurrencyListModel {

    final DataSource rows;

    public CurrencyListModel(DataSource rows) {
        this.rows = rows;
    }
}
