/*
 * Holds, unchanged, one printed payment line: the form's name, the amount in the currency and its
 * value.
 */
package unnamed;

/**
 * One payment of a printed document: the payment form's name, the amount in the currency and its
 * value in the default currency.
 */
public class PaymentItem {

    private final String name;
    private final CashbackAmount quantity;
    private final CashbackAmount value;

    public PaymentItem(String name, CashbackAmount quantity, CashbackAmount value) {
        this.name = name;
        this.quantity = quantity;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public CashbackAmount getQuantity() {
        return quantity;
    }

    public CashbackAmount getValue() {
        return value;
    }
}
