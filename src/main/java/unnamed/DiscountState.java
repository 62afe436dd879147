/*
 * A snapshot of every line's discount kind and value, keyed by the line object itself, which
 * restore writes back onto the lines still present.
 */
package unnamed;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The discounts (kind and value) of the lines of a receipt at one moment, to be given back to them.
 */
public class DiscountState {

    /**
     * Identity keys: a line matches only as the same object, not as an equal one.
     */
    private final Map<ReceiptItem, Object[]> discounts = new IdentityHashMap<>();

    DiscountState(Receipt receipt) {
        for (ReceiptItem item : receipt.getItems()) {
            discounts.put(item, new Object[] {item.discountType, item.discountValue});
        }
    }

    /** Gives each line that is still on the receipt its discount back (one the line had, so it takes it). */
    void restore(Receipt receipt) {
        for (ReceiptItem item : receipt.getItems()) {
            Object[] discount = discounts.get(item);
            // Lines added after the snapshot, and lines whose kept kind was null, stay as they
            // are; a null value goes back as zero.
            if (discount != null && discount[0] != null) {
                try {
                    item.setDiscount((DiscountType) discount[0], discount[1] == null ? Amount.ZERO
                            : (CashbackAmount) discount[1]);
                } catch (ItemException e) {
                    // A refusal here is turned into an unchecked failure instead of being skipped.
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
