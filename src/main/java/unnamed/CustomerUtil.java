package unnamed;

import java.math.RoundingMode;

/**
 * Customer helpers: the customer id of a key, and whether a customer pays VAT.
 */
public final class CustomerUtil {

    private CustomerUtil() {
    }

    public static DocumentId toCustomerId(Object customerKey, int scale, RoundingMode mode)
            throws DocumentDataException, CustomerDataException {
        throw new UnsupportedOperationException("not joined yet");
    }

    /**
     * Whether the customer (a Customer of the sale) is an active or exempt VAT payer, by the status
     * its record holds; none is not.
     *
     * @param date the day the status is asked for (the record keeps the status in force)
     */
    public static boolean isVatPayer(Object customer, Object date, MainAppFrame frame) {
        Contractor record = customer == null ? null
                : Contractor.findById(((Customer) customer).getId());
        return record != null && (record.getVatStatus() == VatStatus.ZarejestrowanyJakoCzynny
                || record.getVatStatus() == VatStatus.ZarejestrowanyJakoZwolniony);
    }
}
