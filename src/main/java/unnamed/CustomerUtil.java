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

    public static boolean isVatPayer(Object customer, Object date, MainAppFrame frame) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
