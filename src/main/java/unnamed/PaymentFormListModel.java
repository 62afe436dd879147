/*
 * Holds the data source of the payment form rows that the editor shows.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The payment forms of the payment form editor.
 */
public class PaymentFormListModel {

    final DataSource rows;

    public PaymentFormListModel(DataSource rows) {
        this.rows = rows;
    }
}
