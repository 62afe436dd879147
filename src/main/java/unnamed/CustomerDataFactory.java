package unnamed;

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
        loaded(PosDatabase.cardFormats(cardFormats));
        return new CustomerList(loaded(PosDatabase.customers(customers)));
    }

    /** The table, once it has been read. */
    private static PosDatabase.Table loaded(PosDatabase.Table table) throws CustomerDataException {
        try {
            table.load();
        } catch (TableAccessException e) {
            throw new CustomerDataException(e.getMessage(), e);
        }
        return table;
    }

    public static DeliveryList loadDeliveries(DbSession customers) throws CustomerDataException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
