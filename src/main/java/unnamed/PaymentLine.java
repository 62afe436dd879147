/*
 * Pairs a stored receipt's payment form with the value paid. Both are set once, when created.
 */
package unnamed;

/**
 * One payment of a stored receipt: its payment form and value.
 */
public class PaymentLine {

    private final DocumentSource.Form form;
    private final CashbackAmount value;

    public PaymentLine(DocumentSource.Form form, CashbackAmount value) {
        this.form = form;
        this.value = value;
    }

    public DocumentSource.Form getPaymentForm() {
        return form;
    }

    public CashbackAmount getValue() {
        return value;
    }
}
