/*
 * Gives the customer's rate to each line of a receipt that has no discount of its own, and can put
 * the lines' discounts back to what saveState last recorded. reapplyDiscounts ties the two
 * together: it first brings back the kept state, then lets the customer's rate fill the lines
 * still left without a discount. Whatever saveState recorded is what every later reapplyDiscounts
 * starts from.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The discounts of a receipt that follow its customer: the customer's discount rate
 * (Customer.Discount) on each line without a discount of its own. It keeps the lines' discounts as
 * they were before (saveState) to give them back, and the vouchers the discounts gave.
 */
public class DiscountManager {

    private final Receipt receipt;
    private final List<PendingVoucher> vouchers = new ArrayList<>();
    /**
     * Null until saveState runs; restoreState skips null, so a reapply before any save only adds
     * the customer's rate.
     */
    private DiscountState saved = null;

    DiscountManager(Receipt receipt) {
        this.receipt = receipt;
    }

    /** Keeps the lines' discounts as they are now. */
    void saveState() {
        saved = new DiscountState(receipt);
    }

    /** The discounts kept last (null before). */
    DiscountState getSavedState() {
        return saved;
    }

    /** Gives the lines the discounts of the state back; a state of none leaves them. */
    public void restoreState(DiscountState state) {
        if (state != null) {
            state.restore(receipt);
        }
    }

    /**
     * The customer's discount rate on each line of the receipt that has no discount of its own; a
     * rate the lines refuse (over 100) is logged and left.
     */
    public void applyDiscounts(DiscountContext context) {
        Contractor customer = context.receipt.getCustomerContext().getRecord();
        // No customer, or a rate of zero or less, leaves every line as it is.
        if (customer == null || !customer.getDiscount().isPositive()) {
            return;
        }
        for (ReceiptItem item : context.receipt.getSoldItems()) {
            if (item.discountType == null || item.discountType == DiscountType.NONE) {
                try {
                    // A refusal on one line is logged below and the loop goes on with the next
                    // line.
                    item.setDiscount(DiscountType.RATE, customer.getDiscount());
                } catch (ItemException e) {
                    MainApplication.getLogger().log(Level.WARNING, "Rabat odbiorcy " + customer.getName(), e);
                }
            }
        }
    }

    /** The discounts worked out again: the ones kept, then the customer's. */
    public void reapplyDiscounts(DiscountContext context) {
        // Lines whose kept kind was set get it back first; the customer's rate then reaches the
        // lines left with a null kind or NONE.
        restoreState(saved);
        applyDiscounts(context);
    }

    public PendingVoucher[] getPendingVouchers() {
        // A copy as an array, so changing it leaves the list unchanged.
        return vouchers.toArray(new PendingVoucher[0]);
    }
}
