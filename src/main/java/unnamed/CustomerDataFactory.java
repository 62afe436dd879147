/*
 * Loads the editors' tables through PosDatabase and wraps each one in its list type. The shared
 * loaded helper turns a TableAccessException into a CustomerDataException with the same message.
 * Deliveries use a table defined right here, with English column names and Polish titles.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.Column;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * Loads the card formats, customers and deliveries of the list editors.
 */
public final class CustomerDataFactory {

    private CustomerDataFactory() {
    }

    /** @throws CustomerDataException when the card formats cannot be read */
    public static CardFormatList loadCardFormats(DbSession cardFormats) throws CustomerDataException {
        return new CardFormatList(loaded(PosDatabase.cardFormats(cardFormats)));
    }

    /** @throws CustomerDataException when the customers or the card formats cannot be read */
    public static CustomerList loadCustomers(DbSession customers, DbSession cardFormats) throws CustomerDataException {
        // The card formats are loaded and then discarded before the customers. If they fail, the
        // customers are never read and the failure is reported as a CustomerDataException.
        loaded(PosDatabase.cardFormats(cardFormats));
        return new CustomerList(loaded(PosDatabase.customers(customers)));
    }

    /** The table, once it has been read. */
    private static PosDatabase.Table loaded(PosDatabase.Table table) throws CustomerDataException {
        try {
            // load runs before the table is returned, so callers always receive a table that has
            // already been read.
            table.load();
        } catch (TableAccessException e) {
            throw new CustomerDataException(e.getMessage(), e);
        }
        return table;
    }

    /**
     * The deliveries ordered by phone: customer, phone, address, time, driver and comment.
     *
     * @throws CustomerDataException when the deliveries cannot be read
     */
    public static DeliveryList loadDeliveries(DbSession customers) throws CustomerDataException {
        // Each Column gives the database name, the Polish title, the type and a flag. DeliveryList
        // is also told whether the application is working offline.
        return new DeliveryList(loaded(new PosDatabase.Table(customers, "Delivery", 1, true,
                new Column("DeliveryId", "Id", ColumnType.INTEGER, false),
                new Column("Customer", "Klient", ColumnType.STRING, true),
                new Column("Phone", "Telefon", ColumnType.STRING, true),
                new Column("Address", "Adres", ColumnType.STRING, true),
                new Column("DeliveryTime", "Termin", ColumnType.STRING, false),
                new Column("Driver", "Kierowca", ColumnType.STRING, false),
                new Column("Comment", "Uwagi", ColumnType.STRING, false))),
                MainApplication.getWorkMode().isOffline());
    }
}
