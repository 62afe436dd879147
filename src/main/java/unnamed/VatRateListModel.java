/*
 * Holder for the data source behind the VAT rate editor's rows; it has no other behaviour.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The VAT rates of the VAT rate editor.
 */
public class VatRateListModel {

    final DataSource rows;

    public VatRateListModel(DataSource rows) {
        this.rows = rows;
    }
}
