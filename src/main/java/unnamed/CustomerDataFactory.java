package unnamed;

/**
 * Loads the card formats, customers and deliveries of the list editors.
 */
public final class CustomerDataFactory {

    private CustomerDataFactory() {
    }

    public static CardFormatList loadCardFormats(DbSession cardFormats) throws CustomerDataException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static CustomerList loadCustomers(DbSession customers, DbSession cardFormats) throws CustomerDataException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static DeliveryList loadDeliveries(DbSession customers) throws CustomerDataException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
