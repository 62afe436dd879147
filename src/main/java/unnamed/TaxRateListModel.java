/*
 * Wraps the tax-rate DataSource given at construction in a package-visible field that other code
 * reads directly.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The tax rates of the fiscal printer, of the tax rate editor.
 */
public class TaxRateListModel {

    final DataSource rows;

    public TaxRateListModel(DataSource rows) {
        this.rows = rows;
    }
}
