/*
 * Pairs the data source of the delivery list with a read-only flag fixed at construction. The list
 * editor checks the flag before offering changes.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.DataSource;

/**
 * The deliveries ordered by phone (table Delivery), for their list editor: read-only on a station
 * that works offline, whose deliveries the head office keeps.
 */
public class DeliveryList {

    /**
     * Package-private, so it is read directly by code in the same package.
     */
    final DataSource rows;
    private final boolean readOnly;

    public DeliveryList(DataSource rows, boolean readOnly) {
        this.rows = rows;
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
