/*
 * Wraps one receipt currency with its payments and the change given in it. The count and index
 * reads go straight to the payment list that was passed in. apply passes the call on to every
 * payment, in list order.
 */
package unnamed;

import java.util.List;

/**
 * A currency of a receipt's payments (DocumentSource.getCurrency): a payment of each active form,
 * none paid yet. A payment set and confirmed counts once the currency is applied.
 */
public class Currency {

    private final DocumentSource.Currency currency;
    private final List<DocumentSource.Entry> payments;
    /**
     * The change is zero until setChange is called; setChange replaces it without any check.
     */
    private CashbackAmount change = Amount.ZERO;

    /**
     * The list is kept as given rather than copied, so later changes to it show through
     * getPaymentCount, getPayment and apply.
     */
    Currency(DocumentSource.Currency currency, List<DocumentSource.Entry> payments) {
        this.currency = currency;
        this.payments = payments;
    }

    public boolean isDefault() {
        return currency.isDefault();
    }

    public int getPaymentCount() {
        return payments.size();
    }

    public Payment getPayment(int index) {
        return payments.get(index);
    }

    /** The change given in this currency. */
    public void setChange(CashbackAmount change) {
        this.change = change;
    }

    public CashbackAmount getChange() {
        return change;
    }

    /** The confirmed payments count on the receipt. */
    public void apply() {
        for (DocumentSource.Entry payment : payments) {
            payment.apply();
        }
    }
}
