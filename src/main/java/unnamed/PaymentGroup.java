/*
 * Groups a printed document's payments for one currency. The currency and rate are fixed when
 * created, items keep the order they were added in, and the change starts at zero and grows with
 * each addChange.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The payments of a printed document in one currency: the currency, its rate, each payment form's
 * amount and the change given.
 */
public class PaymentGroup {

    private final String currency;
    private final CashbackAmount rate;
    private final List<PaymentItem> items = new ArrayList<>();
    private CashbackAmount change = Amount.ZERO;

    public PaymentGroup(String currency, CashbackAmount rate) {
        this.currency = currency;
        this.rate = rate;
    }

    void add(PaymentItem item) {
        items.add(item);
    }

    void addChange(CashbackAmount amount) {
        // The change adds up: addChange(5.00) then addChange(2.50) gives 7.50.
        change = change.add(amount);
    }

    public String getCurrency() {
        return currency;
    }

    public CashbackAmount getRate() {
        return rate;
    }

    public PaymentItem[] getItems() {
        // A new array on each call, so changing it does not change the group's list.
        return items.toArray(new PaymentItem[0]);
    }

    public CashbackAmount getChange() {
        return change;
    }
}
