/*
 * Static helpers: one turns a document's stored customer key into a DocumentId, and the other asks
 * whether a sale's customer is registered as an active or exempt VAT payer.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Customer helpers: the customer id of a key, and whether a customer pays VAT.
 */
public final class CustomerUtil {

    private CustomerUtil() {
    }

    /**
     * The id of the customer of the key a document stores, the key taken to the scale in the mode.
     *
     * @throws CustomerDataException when the document has no customer
     * @throws DocumentDataException when the key is no whole number
     */
    public static DocumentId toCustomerId(Object customerKey, int scale, RoundingMode mode)
            throws DocumentDataException, CustomerDataException {
        if (customerKey == null) {
            throw new CustomerDataException("Dokument nie ma klienta", null);
        }
        // The key's text is parsed as a decimal and rounded to the given scale. With scale 2 and
        // HALF_UP, "12.004" becomes 12.00. A non-numeric text throws NumberFormatException.
        BigDecimal key = new BigDecimal(customerKey.toString()).setScale(scale, mode);
        // After trailing zeros are stripped, any fraction left means the key is not whole. For
        // example, 12.50 becomes 12.5, which throws, while 12.00 becomes 12, which passes.
        if (key.stripTrailingZeros().scale() > 0) {
            throw new DocumentDataException("Niepoprawny klucz klienta: " + key, null);
        }
        // A whole key beyond the int range throws ArithmeticException from intValueExact.
        return PosCacheFactory.getInstance().fromInt(key.intValueExact());
    }

    /**
     * Whether the customer (a Customer of the sale) is an active or exempt VAT payer, by the status
     * its record holds; none is not.
     *
     * @param date the day the status is asked for (the record keeps the status in force)
     */
    public static boolean isVatPayer(Object customer, Object date, MainAppFrame frame) {
        // A non-null customer must be a Customer, or the cast fails. A null customer, or no record
        // found, gives false. Only the two registered statuses count, read from the record without
        // using the date.
        Contractor record = customer == null ? null
                : Contractor.findById(((Customer) customer).getId());
        return record != null && (record.getVatStatus() == VatStatus.ZarejestrowanyJakoCzynny
                || record.getVatStatus() == VatStatus.ZarejestrowanyJakoZwolniony);
    }
}
